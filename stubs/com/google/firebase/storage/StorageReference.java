// Stand-in for Firebase Cloud Storage (see FirebaseStorage): a path in the bucket.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

    /**
     * The files and sub-folders right under this folder of the bucket, by name; a folder that
     * holds nothing lists empty, as the service answers for a path with no objects.
     */
    public Task<ListResult> listAll() {
        List<StorageReference> prefixes = new ArrayList<>();
        List<StorageReference> items = new ArrayList<>();
        File[] entries = new File(FirebaseStorage.BUCKET, path).listFiles();
        if (entries != null) {
            Arrays.sort(entries);
            for (File entry : entries) {
                (entry.isDirectory() ? prefixes : items).add(child(entry.getName()));
            }
        }
        return Tasks.forResult(new ListResult(prefixes, items));
    }

    /** A stored file's download address; there is none for a path that holds no file. */
    public Task<Uri> getDownloadUrl() {
        if (!new File(FirebaseStorage.BUCKET, path).isFile()) {
            return Tasks.forException(new IllegalStateException("Object does not exist at location " + getPath()));
        }
        return Tasks.forResult(Uri.parse(FirebaseStorage.DOWNLOAD_BASE_URL + path));
    }
}
