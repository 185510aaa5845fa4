/*
 * Stand-in for ValueEventListener. The in-process database hands each read to onDataChange; it
 * cancels no read, so onCancelled is never called.
 */
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
