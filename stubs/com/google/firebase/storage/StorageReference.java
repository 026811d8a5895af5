// Stand-in for Firebase Cloud Storage (see FirebaseStorage): a path in the bucket.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

public class StorageReference {

    public final String path;

    public StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String name) {
        return new StorageReference(path.isEmpty() ? name : path + "/" + name);
    }

    public String getPath() {
        return "/" + path;
    }

    /** The files and sub-folders under this folder: none, the stand-in's bucket is empty. */
    public Task<ListResult> listAll() {
        return Tasks.forResult(new ListResult(new ArrayList<StorageReference>(), new ArrayList<StorageReference>()));
    }

    /** A file's download address; with no files stored there is none. */
    public Task<Uri> getDownloadUrl() {
        return Tasks.forException(new IllegalStateException("Object does not exist at location " + getPath()));
    }
}
