// Stand-in for Firebase Cloud Storage (see FirebaseStorage): what listing a folder found.
package com.google.firebase.storage;

import java.util.List;

public class ListResult {

    private final List<StorageReference> prefixes, items;

    public ListResult(List<StorageReference> prefixes, List<StorageReference> items) {
        this.prefixes = prefixes;
        this.items = items;
    }

    /** The sub-folders. */
    public List<StorageReference> getPrefixes() {
        return prefixes;
    }

    /** The files. */
    public List<StorageReference> getItems() {
        return items;
    }
}
