/*
 * Reads the Config node of the Firebase Realtime Database once into the given listener; a null
 * listener is ignored.
 */
package com.fennolor.art.studio.post.data;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class ConfigStore {
    public static void addConfigListener(ValueEventListener configListener) {
        if (configListener != null) {
            // A single-value listener fires once with the current data and is then removed.
            configReference().addListenerForSingleValueEvent(configListener);
        }
    }

    private static DatabaseReference configReference() {
        return FirebaseDatabase.getInstance().getReference("Config");
    }
}
