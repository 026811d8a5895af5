package callback;

/**
 * Receives the decrypted reply of a submitted recharge or bill payment.
 */
public interface RechargeResponseListener {
    void onRechargeResponse(String response);
}
