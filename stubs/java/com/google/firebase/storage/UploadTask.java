// Stand-in for Firebase Storage's UploadTask: a finished upload whose listeners are called on the main looper.
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * The task is already finished when it is built, so each listener is posted to the main looper at
 * once, while in Firebase it waits until the upload ends.
 */
public class UploadTask {
    private final TaskSnapshot snapshot;
    private final Exception error;

    UploadTask(TaskSnapshot snapshot, Exception error) {
        this.snapshot = snapshot;
        this.error = error;
    }

    public UploadTask addOnSuccessListener(final OnSuccessListener<? super TaskSnapshot> listener) {
        if (snapshot != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(snapshot);
                }
            });
        }
        return this;
    }

    public UploadTask addOnFailureListener(final OnFailureListener listener) {
        if (error != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(error);
                }
            });
        }
        return this;
    }

    public static class TaskSnapshot {
        private final StorageMetadata metadata;

        TaskSnapshot(StorageMetadata metadata) {
            this.metadata = metadata;
        }

        public StorageMetadata getMetadata() {
            return metadata;
        }
    }
}
