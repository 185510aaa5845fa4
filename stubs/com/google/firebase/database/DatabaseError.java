/*
 * Stand-in for DatabaseError. The in-process database has no access rules and no network, so no
 * read is cancelled and no error is made; the type is there for the listeners' onCancelled.
 */
package com.google.firebase.database;

public class DatabaseError {
}
