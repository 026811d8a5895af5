package payment;

/**
 * Receives a payment the server has initiated with a gateway: the order id, the merchant id, the
 * transaction token and the callback address the gateway's checkout needs.
 */
public interface PaymentCallback {
    void onPayment(String orderId, String merchantId, String token, String callbackUrl);
}
