/*
 * Stand-in for FirebaseStorage, with the bucket replaced by a local folder: the app's files folder
 * (or the temporary folder when the app has no context) under firebase-storage.
 */
package com.google.firebase.storage;

import android.content.Context;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    private final FirebaseApp app;
    final File folder;

    private FirebaseStorage(FirebaseApp app) {
        this.app = app;
        Context context = app.getApplicationContext();
        File parent = context != null ? context.getFilesDir() : new File(System.getProperty("java.io.tmpdir"));
        folder = new File(parent, "firebase-storage");
    }

    public static FirebaseStorage getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseStorage(app);
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
