package app.qrcode2;

/**
 * Receives a mobile number and a payment status, both as strings.
 */
public interface QrResultCallback {

    void onResult(String mobileNumber, String paymentStatus);
}
