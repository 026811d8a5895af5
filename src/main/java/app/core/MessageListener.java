/*
 * Callback interface that receives a single message string.
 */
package app.core;

public interface MessageListener {
    void onMessage(String message);
}
