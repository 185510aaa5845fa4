/*
 * Records who liked and when, in a form Firebase Realtime Database can store. The time is nested
 * in a map under the key "value". The constructor and the static helper both wrap a given
 * Map<String, String> there, and getDateTime reads that key back as a long through SocialUtils.
 */
package com.fennolor.art.studio.social.model;

import com.fennolor.art.studio.post.data.SocialUtils;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class Like {

    private static final String DATETIME_VALUE = "value";

    public Map<String, Object> dateTime;
    public String authorId;

    /**
     * Creates the map up front, so getDateTime has a map to read even when a snapshot has no
     * dateTime child.
     */
    public Like() {
        // Default constructor required for calls to DataSnapshot.getValue(Like.class)
        dateTime = new HashMap<>();
    }

    public Like(Map<String, String> dateTime, String authorId) {
        this.dateTime = new HashMap<>();
        this.dateTime.put(DATETIME_VALUE, dateTime);
        this.authorId = authorId;
    }

    @Exclude
    public long getDateTime() {
        return SocialUtils.getLongValue(dateTime, DATETIME_VALUE);
    }

    @Exclude
    public static Map<String, Object> getDateTime(Map<String, String> date) {
        Map<String, Object> result = new HashMap<>();
        result.put(DATETIME_VALUE, date);
        return result;
    }
}
