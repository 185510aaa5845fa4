/*
 * Stand-in for FirebaseApp (the code calls it by its short name a_2): the app whose Realtime
 * Database, Auth and Storage stand-ins live in this process. Starting the app (k, initializeApp)
 * starts them afresh, as a new process would.
 */
package com.google.firebase;

import android.content.Context;

public class a_2 {
    private static a_2 instance;

    private final Context context;

    private a_2(Context context) {
        this.context = context;
    }

    /**
     * initializeApp: called once from the Application's onCreate.
     */
    public static a_2 k(Context context) {
        instance = new a_2(context);
        return instance;
    }

    /**
     * The started app, or an app without a context when nothing started one.
     */
    public static a_2 getInstance() {
        if (instance == null) {
            instance = new a_2(null);
        }
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
