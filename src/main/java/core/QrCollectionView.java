package core;

import com.fennotro.data.QRCollection;

import java.util.ArrayList;

/**
 * A screen that lists QR collections page by page.
 */
public interface QrCollectionView {
    /** Shows one more page of collections (the first call sets the list up). */
    void displayCollections(ArrayList<QRCollection> collectionList);
}
