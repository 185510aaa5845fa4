/*
 * Represents one leaderboard tab as stored in Firebase: a header, a description, a list of users
 * and a type of TYPE_LIKE or TYPE_FOLLOWER. It also holds a time nested under the key "value" in
 * dateTime. The selected flag is kept only in memory.
 */
package com.fennolor.art.studio.social.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@IgnoreExtraProperties
public class LeaderBoardTab {

    private static final String VALUE = "value";
    public static final int TYPE_LIKE = 1;
    public static final int TYPE_FOLLOWER = 2;

    /**
     * The constructor stores a Map under "value", but setDateTime stores a String of milliseconds,
     * so anything reading this map must handle either form. For example, setDateTime(1500) stores
     * "1500".
     */
    public Map<String, Object> dateTime = new HashMap<>();
    public String header;
    public String description;
    public List<UserForLeaderBoard> list = new ArrayList<>();

    public int type;

    @Exclude
    private boolean isSelected;

    public LeaderBoardTab() {

    }

    /**
     * Adds to the map created at the field declaration rather than replacing it.
     */
    public LeaderBoardTab(Map<String, String> dateTime, String header, String description, List<UserForLeaderBoard> list, int type) {
        this.dateTime.put(VALUE, dateTime);
        this.header = header;
        this.description = description;
        this.list = list;
        this.type = type;
    }

    @Exclude
    public boolean isSelectedTab() {
        return isSelected;
    }

    @Exclude
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Exclude
    public void setDateTime(long milliSecond) {
        dateTime.put(VALUE, "" + milliSecond);
    }
}
