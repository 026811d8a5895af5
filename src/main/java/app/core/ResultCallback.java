/*
 * Outcome callback: success flag plus the server's reply code or text.
 */
package app.core;

public interface ResultCallback {
    void onComplete(boolean success, String result);
}
