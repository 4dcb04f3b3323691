// Stand-in for Firebase Storage's StorageReference: putFile copies the file to <java.io.tmpdir>/firebase-storage/<path>.
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Copies the file at once on the calling thread, unlike Firebase, where putFile returns a task
 * that uploads in the background.
 */
public class StorageReference {
    static final File ROOT = new File(System.getProperty("java.io.tmpdir"), "firebase-storage");
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public UploadTask putFile(Uri uri) {
        try {
            File target = new File(ROOT, path);
            target.getParentFile().mkdirs();
            Files.copy(new File(uri.getPath()).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return new UploadTask(new UploadTask.TaskSnapshot(new StorageMetadata(this)), null);
        } catch (Exception e) {
            return new UploadTask(null, e);
        }
    }

    // As Firebase prints it: gs://<bucket>/<path>; here the bucket is the folder name.
    @Override
    public String toString() {
        return "gs://" + ROOT.getName() + "/" + path;
    }
}
