/*
 * Stand-in for FirebaseApp: the app whose Realtime Database, Auth and Storage stand-ins live in
 * this process. Starting the app (initializeApp) starts them afresh, as a new process would.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;

    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    /**
     * Called once from the Application's onCreate.
     */
    public static FirebaseApp initializeApp(Context context) {
        instance = new FirebaseApp(context);
        return instance;
    }

    /**
     * The started app, or an app without a context when nothing started one.
     */
    public static FirebaseApp getInstance() {
        // Firebase throws IllegalStateException here instead of making an app.
        if (instance == null) {
            instance = new FirebaseApp(null);
        }
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
