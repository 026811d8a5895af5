package app.qrcode;

/**
 * Callback taking a result split into type, reference, message and status strings.
 */
public interface ResultListener {
    void onResult(String type, String referenceNumber, String message, String status, String txStatus);
}
