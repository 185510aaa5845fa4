/*
 * Stand-in for ValueEventListener. The database calls onDataChange and onCancelled; both do
 * nothing unless overridden, as the app's listeners often override only one.
 */
package com.google.firebase.database;

public interface ValueEventListener {
    default void onDataChange(DataSnapshot snapshot) {
    }

    default void onCancelled(DatabaseError error) {
    }
}
