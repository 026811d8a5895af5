package app.qrcode2;

/**
 * Receives the id of the gateway order the server has created for a payment.
 */
public interface OrderCreatedCallback {

    void onOrderCreated(String orderId);
}
