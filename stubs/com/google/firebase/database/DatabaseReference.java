/*
 * Stand-in for DatabaseReference: a path in the in-process database. Writes change the tree at
 * once, so the next read sees them; the returned task is already successful and tells its
 * listeners later on the main thread.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, FirebaseDatabase.joinPath(path, pathString));
    }

    /**
     * A child under a new key that sorts after every key made before it.
     */
    public DatabaseReference push() {
        return child(database.pushKey());
    }

    /**
     * The last part of the path, or null at the root.
     */
    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Replaces the node; null removes it.
     */
    public Task<Void> setValue(Object value) {
        database.write(path, value);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /**
     * Writes each value at its path relative to this node (keys may hold '/'); a null value
     * removes that path, and the other children are left alone.
     */
    public Task<Void> updateChildren(Map<String, Object> update) {
        // Written one path at a time; Firebase applies it atomically and rejects a path nested in
        // another.
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            database.write(FirebaseDatabase.joinPath(path, entry.getKey()), entry.getValue());
        }
        return Tasks.forResult(null);
    }
}
