/*
 * Reads the LeaderBoard node of the Firebase Realtime Database once into the given listener.
 */
package com.fennolor.art.studio.post.data;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class LeaderBoardStore {
    private static DatabaseReference leaderBoardReference() {
        return FirebaseDatabase.getInstance().getReference("LeaderBoard");
    }

    public static void addLeaderBoardListener(ValueEventListener leaderBoardListener) {
        // A single-value listener fires once with the current data and is then removed.
        leaderBoardReference().addListenerForSingleValueEvent(leaderBoardListener);
    }
}
