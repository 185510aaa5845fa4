/*
 * Holds one notification as stored in Firebase: a type from the TYPE_ constants, a post id, a seen
 * flag, the list of involved users, and a time nested under "value" in dateTime. The helper
 * methods read listUser to pull out user ids or comment ids, and can limit the result to entries
 * whose own seen flag is false. Time can be set either as a Map or as a String of milliseconds,
 * and getDateTime reads it back through SocialUtils.
 */
package com.fennolor.art.studio.social.model;

import com.fennolor.art.studio.post.data.SocialUtils;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@IgnoreExtraProperties
public class Notification {

    public static final int TYPE_COMMENT = 1;
    public static final int TYPE_REPLY = 2;
    public static final int TYPE_LIKE = 3;
    public static final int TYPE_FOLLOW = 4;
    public static final int TYPE_SHARE = 5;

    /**
     * Starts as an empty map so the setDateTime overloads can put into it. The full constructor
     * replaces it with the map passed in.
     */
    public Map<String, Object> dateTime = new HashMap<>();
    public String notificationId;
    public int type; // one of the TYPE_ constants
    public String postId;
    public List<UserForNotification> listUser  = new ArrayList<>();
    public boolean seen;

    public Notification() {
        // Default constructor required for calls to DataSnapshot.getValue(Notification.class)
    }

    public Notification(String notificationId, int type, String postId, List<UserForNotification> listUser, Map<String, Object> dateTime, boolean seen) {
        this.notificationId = notificationId;
        this.type = type;
        this.postId = postId;
        this.listUser = listUser;
        this.dateTime = dateTime;
        this.seen = seen;
    }

    @Exclude
    public long getDateTime() {
        return SocialUtils.getLongValue(dateTime, "value");
    }

    @Exclude
    public List<String> getListCommentIdNotSeen() {
        if (type !=  TYPE_COMMENT && type != TYPE_REPLY) {
            return null;
        }
        List<String> listCommentId = new ArrayList<>();
        for (UserForNotification userForNotification : listUser) {
            if (!userForNotification.seen) {
                listCommentId.add(userForNotification.commentId);
            }
        }
        return listCommentId;
    }

    @Exclude
    public List<String> getListUserId() {
        List<String> listUserId = new ArrayList<>();
        for (UserForNotification userForNotification : listUser) {
            listUserId.add(userForNotification.userId);
        }
        return listUserId;
    }

    @Exclude
    public List<String> getListUserIdNotSeen() {
        List<String> listUserId = new ArrayList<>();
        for (UserForNotification userForNotification : listUser) {
            if (!userForNotification.seen) {
                listUserId.add(userForNotification.userId);
            }
        }
        return listUserId;
    }

    @Exclude
    public void setDateTime(long millisecond) {
        dateTime.put("value", "" + millisecond);
    }

    @Exclude
    public static Map<String, Object> getDateTime(Map<String, String> date) {
        Map<String, Object> result = new HashMap<>();
        result.put("value", date);
        return result;
    }

    @Exclude
    public void setDateTime(Map<String, String> date) {
        dateTime.put("value", date);
    }
}
