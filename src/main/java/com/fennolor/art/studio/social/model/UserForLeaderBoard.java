package com.fennolor.art.studio.social.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.List;

/**
 * One ranked row of a leader-board tab, computed on the server and only read by the app.
 */
@IgnoreExtraProperties
public class UserForLeaderBoard {

    public String userId;
    public String displayName;
    public String avatarUrl;
    public long likeTotal;
    public long followerTotal;

    /**
     * Null means unknown: the signed-in user's following list decides.
     */
    @Exclude
    private Boolean followedByCurrentUser;

    public UserForLeaderBoard() {
        // Default constructor required for calls to DataSnapshot.getValue(UserForLeaderBoard.class)
    }

    @Exclude
    public void followByCurrentUser(boolean followed) {
        followedByCurrentUser = followed;
    }

    @Exclude
    public void clearFollowByCurrentUser() {
        // Null hands the answer back to the following list passed to isFollowingByUser.
        followedByCurrentUser = null;
    }

    @Exclude
    public boolean isFollowingByUser(List<String> followingList) {
        if (followedByCurrentUser != null) {
            return followedByCurrentUser;
        }
        // Checks whether this row's userId is in the signed-in user's following list. A null list
        // counts as not followed.
        return followingList != null && followingList.contains(userId);
    }
}
