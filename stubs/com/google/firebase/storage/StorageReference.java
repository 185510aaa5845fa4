/*
 * Stand-in for StorageReference: a path in the local storage folder. Each call does its work at
 * once and hands back a finished task, whose listeners are told later on the main thread.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(storage, (path + "/" + pathString).replaceAll("/+", "/").replaceAll("^/|/$", ""));
    }

    /**
     * The full path with a leading '/', which child() of the root finds again.
     */
    public String getPath() {
        return "/" + path;
    }

    private File file() {
        return new File(storage.folder, path);
    }

    /**
     * Copies the file that the file:// Uri names to this path.
     */
    public Task<UploadTask.TaskSnapshot> putFile(Uri uri) {
        try {
            file().getParentFile().mkdirs();
            Files.copy(new File(uri.getPath()).toPath(), file().toPath(), StandardCopyOption.REPLACE_EXISTING);
            return Tasks.forResult(new UploadTask.TaskSnapshot());
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    /**
     * The file:// Uri of the stored copy.
     */
    public Task<Uri> getDownloadUrl() {
        if (!file().isFile()) {
            // Fails with FileNotFoundException, where Firebase fails with a StorageException whose
            // code is ERROR_OBJECT_NOT_FOUND.
            return Tasks.forException(new FileNotFoundException("No object at " + path));
        }
        return Tasks.forResult(Uri.fromFile(file()));
    }

    public Task<Void> delete() {
        if (!file().delete()) {
            return Tasks.forException(new FileNotFoundException("No object at " + path));
        }
        return Tasks.forResult(null);
    }
}
