package app.qrcode2;

/**
 * Receives one error message as a plain string.
 */
public interface ErrorCallback {

    void onError(String errorMsg);
}
