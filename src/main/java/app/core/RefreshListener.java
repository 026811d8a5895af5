/*
 * Single-method callback asking a listener to refresh its content.
 */
package app.core;

public interface RefreshListener {
    void onRefresh();
}
