/*
 * Stand-in for UploadTask. Here putFile hands back a plain Task of the TaskSnapshot, so the class
 * only holds that result type.
 */
package com.google.firebase.storage;

public class UploadTask {

    /**
     * Stand-in for UploadTask.TaskSnapshot: the result of a finished upload.
     */
    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }
}
