/*
 * Stand-in for FirebaseStorage, with the bucket replaced by a local folder: the app's files folder
 * (or the temporary folder when the app has no context) under firebase-storage.
 */
package com.google.firebase.storage;

import android.content.Context;

import java.io.File;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    private final com.google.firebase.a_2 app;
    final File folder;

    private FirebaseStorage(com.google.firebase.a_2 app) {
        this.app = app;
        Context context = app.getApplicationContext();
        File parent = context != null ? context.getFilesDir() : new File(System.getProperty("java.io.tmpdir"));
        folder = new File(parent, "firebase-storage");
    }

    public static FirebaseStorage getInstance() {
        com.google.firebase.a_2 app = com.google.firebase.a_2.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseStorage(app);
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
