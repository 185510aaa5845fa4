/*
 * Represents one top-liked entry with a name, an image URL and a post id. The database child names
 * follow the field names, including the m prefix.
 */
package com.fennolor.art.studio.social.model;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class TopLikePost {
    public String name, mPostImageUrl, mPostId;

    public TopLikePost() {
    }

    public TopLikePost(String name, String postImageUrl, String postId) {
        this.name = name;
        this.mPostImageUrl = postImageUrl;
        this.mPostId = postId;
    }
}
