/*
 * Wraps the list of leaderboard tabs as stored in Firebase. The list starts empty, so a missing
 * child reads as no tabs.
 */
package com.fennolor.art.studio.social.model;

import com.google.firebase.database.IgnoreExtraProperties;

import java.util.ArrayList;
import java.util.List;

@IgnoreExtraProperties
public class LeaderBoard {
    public static final int LITMIT_SIZE = 20;
    public List<LeaderBoardTab> list = new ArrayList<>();
    public LeaderBoard() {

    }

    public LeaderBoard(List<LeaderBoardTab> list) {
        this.list = list;
    }
}
