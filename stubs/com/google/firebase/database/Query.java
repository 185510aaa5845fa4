/*
 * Stand-in for Query: a read of one node of the in-process database, optionally ordered, bounded
 * and limited.
 */
package com.google.firebase.database;

public class Query {
    final FirebaseDatabase database;
    final String path;
    /** The child the children are ordered by; null orders them by key. */
    String orderByChild;
    String endAt;
    String equalTo;
    /** The number of last children kept; 0 keeps all. */
    int limitToLast;

    Query(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    private Query copy() {
        Query query = new Query(database, path);
        query.orderByChild = orderByChild;
        query.endAt = endAt;
        query.equalTo = equalTo;
        query.limitToLast = limitToLast;
        return query;
    }

    boolean isPlainRead() {
        return orderByChild == null && endAt == null && equalTo == null && limitToLast == 0;
    }

    /**
     * Reads the current value now and hands it to the listener once, later, on the main thread.
     */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final DataSnapshot snapshot = database.read(this);
        database.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    public Query orderByKey() {
        Query query = copy();
        query.orderByChild = null;
        return query;
    }

    public Query orderByChild(String childPath) {
        Query query = copy();
        query.orderByChild = childPath;
        return query;
    }

    public Query endAt(String value) {
        Query query = copy();
        query.endAt = value;
        return query;
    }

    public Query equalTo(String value) {
        Query query = copy();
        query.equalTo = value;
        return query;
    }

    /**
     * Takes any limit and keeps all children at 0, unlike Firebase, which throws for a limit that
     * is not positive.
     */
    public Query limitToLast(int limit) {
        Query query = copy();
        query.limitToLast = limit;
        return query;
    }
}
