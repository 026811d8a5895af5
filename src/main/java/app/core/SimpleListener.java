/*
 * Callback interface with one no-argument method that signals some work has completed.
 */
package app.core;

public interface SimpleListener {
    void onComplete();
}
