package app.qrcode;

/**
 * Receives a Cashfree order the server has created: app id, order id, notify url, token and
 * environment.
 */
public interface ResultListener {
    void onResult(String appId, String orderId, String notifyUrl, String token, String environment);
}
