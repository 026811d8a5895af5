// Stand-in for Firebase Cloud Storage (firebase-storage), which is not served here.
package com.google.firebase.storage;

/**
 * The app's storage bucket. Nothing can be uploaded here, so every folder lists empty.
 */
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
