/*
 * Receives the id and name items that ResponseHandler type 0 parses from a reply.
 */
package app.core;

import java.util.ArrayList;

public interface RelationListCallback {
    void onLoaded(ArrayList<SelectableItem> items);
}
