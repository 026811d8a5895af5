// Stand-in for Firebase Cloud Storage (firebase-storage), which is not served here and whose
// bucket can't be reached: the storage holds no files, so every folder lists empty.
package com.google.firebase.storage;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /** The bucket's root folder. */
    public StorageReference getReference() {
        return new StorageReference("");
    }
}
