package app.qrcode2;

/**
 * Receives the Razorpay order id and the payment id of a payment the server has created.
 */
public interface PaymentOrderCallback {

    void onResult(String orderId, String paymentId);
}
