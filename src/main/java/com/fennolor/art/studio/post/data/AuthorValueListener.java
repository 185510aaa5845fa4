/*
 * Completes one post of a loaded page by reading its author, then counts itself done on the
 * repository's shared loadedCount. Each instance fills in its own post's author and follow flag.
 * Whichever instance brings the count up to expectedCount hands the page's shared list to the
 * callback.
 */
package com.fennolor.art.studio.post.data;

import com.fennolor.art.studio.data.SessionState;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.List;

class AuthorValueListener implements ValueEventListener {
    final PostsValueListener outer;

    AuthorValueListener(PostsValueListener postsValueListener, Post post, long expectedCount, List<Post> posts) {
        outer = postsValueListener;
        this.post = post;
        this.expectedCount = expectedCount;
        this.posts = posts;
    }

    final Post post;

    final long expectedCount;

    final List<Post> posts;

    /**
     * A failed author read still counts toward the page, so the page can complete with this post's
     * author left unset.
     */
    @Override
    public void onCancelled(DatabaseError databaseError) {
        outer.repository.loadedCount++;
        if (outer.callback != null) {
            if (outer.repository.loadedCount >= expectedCount) {
                outer.callback.onPostsLoaded(posts);
            }
        }
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        outer.repository.loadedCount++;
        if (dataSnapshot != null) {
            final User user = dataSnapshot.getValue(User.class);
            if (user != null) {
                post.author = user;
                // The author is flagged as followed when the signed-in user's id appears in
                // followerList; with no signed-in user the flag stays untouched.
                if (SessionState.currentUser != null) {
                    for (String userId : user.followerList) {
                        if (userId.equals(SessionState.currentUser.userId)) {
                            post.author.followByCurrentUser(true);
                            break;
                        }
                    }
                }
            }
        }
        // With a page of 3 posts, the listener that raises loadedCount to 3 delivers the whole
        // list, whichever post it belongs to.
        if (outer.callback != null) {
            if (outer.repository.loadedCount >= expectedCount) {
                outer.callback.onPostsLoaded(posts);
            }
        }
    }
}
