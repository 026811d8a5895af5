// Stand-in for the Paytm native payments SDK (net.one97.paytm.nativesdk), which is not available
// here. It takes no payment: every transaction ends as not paid, cancelled by the user.
package net.one97.paytm.nativesdk;

import android.app.Application;

import org.json.JSONObject;

public final class PaytmSDK {
    public static Application application;

    public static void init(Application app) {
        application = app;
    }

    /**
     * Runs the transaction the server initiated and returns Paytm's response (STATUS, RESPMSG,
     * ORDERID, TXNAMOUNT) as JSON text. The stand-in always answers TXN_FAILURE.
     */
    public static String startTransaction(String mid, String orderId, String txnToken, String amount) {
        JSONObject response = new JSONObject();
        try {
            response.put("STATUS", "TXN_FAILURE");
            response.put("RESPMSG", "Payment cancelled by user");
            response.put("ORDERID", orderId);
            response.put("MID", mid);
            response.put("TXNAMOUNT", amount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response.toString();
    }
}
