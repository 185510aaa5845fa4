package com.fennolor.art.studio.social.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A social user, stored under User/<userId>. The follow flag and the highlight are screen state
 * and are not stored.
 */
@IgnoreExtraProperties
public class User {

    public String userId;
    public String displayName;
    public String avatarUrl;
    /**
     * Stored as a number code.
     */
    public int gender; // 1 male, 2 female, anything else is not set
    public List<String> followerList = new ArrayList<>();
    public List<String> followingList = new ArrayList<>();
    public int postCount;
    public Map<String, Object> postIdList = new HashMap<>(); // postId -> true
    public List<Notification> notificationsList = new ArrayList<>();
    public int reportStatus; // 1 = blocked, set by the server
    public String packageName;

    /**
     * Null until followByCurrentUser is called; then it wins over followerList.
     */
    @Exclude
    private Boolean followedByCurrentUser;

    @Exclude
    private boolean highLight;

    public User() {
        // Default constructor required for calls to DataSnapshot.getValue(User.class)
    }

    public User(String userId, String displayName, String avatarUrl) {
        this.userId = userId;
        this.displayName = displayName;
        this.avatarUrl = avatarUrl;
    }

    @Exclude
    public String getDisplayName() {
        return displayName;
    }

    @Exclude
    public boolean isFollowedByUser(String userId) {
        // Once the local flag is set, followerList is not consulted at all. Nothing in this class
        // sets the flag back to null.
        if (followedByCurrentUser != null) {
            return followedByCurrentUser;
        }
        // A null followerList counts as not followed.
        return followerList != null && followerList.contains(userId);
    }

    @Exclude
    public void followByCurrentUser(boolean followed) {
        followedByCurrentUser = followed;
    }

    @Exclude
    public boolean isHighLight() {
        return highLight;
    }

    @Exclude
    public void setHighLight(boolean highLight) {
        this.highLight = highLight;
    }
}
