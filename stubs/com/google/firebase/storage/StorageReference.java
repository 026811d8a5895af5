// Stand-in for Firebase Cloud Storage (firebase-storage), which is not served here.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * A file or folder path in the bucket. The bucket holds no files: a listing is empty and a
 * download address fails.
 */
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

    public Task<ListResult> listAll() {
        return Tasks.forResult(new ListResult(new ArrayList<StorageReference>(), new ArrayList<StorageReference>()));
    }

    public Task<Uri> getDownloadUrl() {
        return Tasks.forException(new FileNotFoundException("Object does not exist at location " + getPath()));
    }
}
