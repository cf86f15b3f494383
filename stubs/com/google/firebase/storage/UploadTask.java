package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

/**
 * Stands in for the Firebase Storage SDK's upload (the SDK and its server are not served here):
 * StorageReference.putBytes writes the file at once and hands back the finished task.
 */
public class UploadTask extends Task<UploadTask.TaskSnapshot> {

    UploadTask(TaskSnapshot snapshot, Exception exception) {
        super(snapshot, exception);
    }

    public static class TaskSnapshot {
        private final Uri downloadUrl;

        TaskSnapshot(Uri downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public Uri getDownloadUrl() {
            return downloadUrl;
        }
    }
}
