// Stand-in for Firebase Cloud Storage (firebase-storage), which is not served here.
package com.google.firebase.storage;

import java.util.List;

/**
 * What a folder holds: its sub-folders (prefixes) and its files (items).
 */
public class ListResult {

    private final List<StorageReference> prefixes, items;

    public ListResult(List<StorageReference> prefixes, List<StorageReference> items) {
        this.prefixes = prefixes;
        this.items = items;
    }

    public List<StorageReference> getPrefixes() {
        return prefixes;
    }

    public List<StorageReference> getItems() {
        return items;
    }
}
