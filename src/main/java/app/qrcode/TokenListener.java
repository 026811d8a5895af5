/*
 * Callback that receives a token string from an asynchronous request.
 */
package app.qrcode;

public interface TokenListener {
    void onTokenReceived(String data);
}
