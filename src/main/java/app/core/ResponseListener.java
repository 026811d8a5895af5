package app.core;

/**
 * Receives the reply of a PaymentModesRequest that asks for UPI payment data: whether it was
 * made, and the data itself (a upi:// link to open in a UPI app or to show as a QR code), or the
 * server's message when it was not.
 */
public interface ResponseListener {
    void onResponse(Boolean status, String data);
}
