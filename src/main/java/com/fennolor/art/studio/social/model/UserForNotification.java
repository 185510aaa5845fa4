package com.fennolor.art.studio.social.model;

import com.fennolor.art.studio.post.data.SocialUtils;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * One user who took part in a notification. The time is nested as {"value": date} so a server
 * timestamp placeholder can be written and read back as a number.
 */
@IgnoreExtraProperties
public class UserForNotification {

    private static final String DATETIME_VALUE = "value";

    public String userId;
    public String displayName;
    public String avatarUrl;
    public String commentId;
    public boolean seen;
    public Map<String, Object> dateTime = new HashMap<>();

    public UserForNotification() {
        // Default constructor required for calls to DataSnapshot.getValue(UserForNotification.class)
    }

    public UserForNotification(String userId, String displayName, String avatarUrl, String commentId,
                               Map<String, String> dateTime) {
        this.userId = userId;
        this.displayName = displayName;
        this.avatarUrl = avatarUrl;
        this.commentId = commentId;
        // The passed map is nested whole under "value", giving {"value": {...}}. getDateTime reads
        // the same key, so both sides must keep DATETIME_VALUE.
        this.dateTime.put(DATETIME_VALUE, dateTime);
    }

    @Exclude
    public long getDateTime() {
        return SocialUtils.getLongValue(dateTime, DATETIME_VALUE);
    }
}
