/*
 * Holds one comment as read from and written to Firebase Realtime Database, with public fields
 * mapped by name. The author User and the highlight flag are marked @Exclude, so they exist only
 * in memory and are set by callers after loading.
 */
package com.fennolor.art.studio.social.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.ArrayList;
import java.util.List;

@IgnoreExtraProperties
public class Comment {

    public String commentId;
    public String content;
    public long dateTime;
    public String authorId;
    /**
     * Starts as an empty list, so a new Comment has a usable likes list instead of null.
     */
    public List<String> userLiked = new ArrayList<>();

    @Exclude
    public User author;

    @Exclude
    private boolean highlight;

    public Comment() {
        // Default constructor required for calls to DataSnapshot.getValue(Comment.class)
    }

    public Comment(String commentId, String content, long dateTime, String authorId) {
        this.commentId = commentId;
        this.content = content;
        this.dateTime = dateTime;
        this.authorId = authorId;
    }

    @Exclude
    public boolean isHighlight() {
        return highlight;
    }

    @Exclude
    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }
}
