// Stand-in for Firebase Cloud Storage (firebase-storage), which is not served here and whose
// bucket can't be reached: the bucket is the folder stubs/storage, and a file's download address
// is where the backend stand-in serves that folder (ApiUrls.BASE_URL + "storage/").
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    /** The folder that holds the bucket's files. */
    public static final File BUCKET = new File("stubs/storage");
    /** Where the backend stand-in serves the bucket's files, followed by a file's path. */
    public static final String DOWNLOAD_BASE_URL = app.core.ApiUrls.BASE_URL + "storage/";

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /** The bucket's root folder. */
    public StorageReference getReference() {
        return new StorageReference("");
    }
}
