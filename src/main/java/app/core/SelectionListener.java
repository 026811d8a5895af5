/*
 * Callback for a picked item: name, description, logo URI, total and id.
 */
package app.core;

public interface SelectionListener {
    void onSelected(String name, String description, String logoUri, String grandTotal, String id);
}
