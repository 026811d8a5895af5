package app.callback;

/**
 * Callback receiving a selected string value.
 */
public interface SelectionListener {

    /**
     * Receives the chosen string each time a selection is made.
     */
    void onSelected(String value);
}
