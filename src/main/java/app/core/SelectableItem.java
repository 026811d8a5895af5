/*
 * Holds a key and a label for a pick list; toString returns the label, and containsItem checks a
 * list for a matching pair.
 */
package app.core;

import java.util.ArrayList;

public final class SelectableItem {
    public String key = "";
    public String label;
    public String detail;

    @Override
    public final String toString() {
        return label;
    }

    /**
     * Returns true when any item's trimmed label equals label and its key equals key exactly. Only
     * the stored label is trimmed, and an empty list gives false.
     */
    public static Boolean containsItem(String key, String label, ArrayList<SelectableItem> list) {
        Boolean b = false;

        for(int i = 0; i < list.size(); i++) {
            SelectableItem item = list.get(i);
            if(item.label.trim().equals(label) && item.key.equals(key)) {
                b = true;
            }
        }

        return b;
    }

    public SelectableItem(String key, String label) {
        this.key = key;
        this.label = label;
    }

    public SelectableItem(String key, String label, String detail) {
        this.label = label;
        this.detail = detail;
    }
}
