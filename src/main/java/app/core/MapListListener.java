/*
 * Callback interface that receives a loaded list of string-to-string maps in one call.
 */
package app.core;

import java.util.ArrayList;
import java.util.HashMap;

public interface MapListListener {
    void onMapListLoaded(ArrayList<HashMap<String, String>> mapList);
}
