// Stand-in for the Cashfree payment gateway SDK (com.cashfree.pg), which is not available here.
// doPayment opens the stand-in checkout screen for result REQ_CODE, as the SDK does; that screen
// takes no payment and answers that the payment was cancelled.
package com.cashfree.pg;

import android.app.Activity;
import android.content.Intent;

import com.cashfree.pg.ui.web_checkout.CFPaymentActivity;

import java.util.HashMap;
import java.util.Map;

public final class CFPaymentService {
    public static final int REQ_CODE = 9919;
    public static CFPaymentService instance;

    public static CFPaymentService getCFPaymentServiceInstance() {
        if (instance == null) {
            instance = new CFPaymentService();
        }
        return instance;
    }

    /**
     * params holds the order (appId, orderId, orderAmount, customerPhone, customerEmail, ...);
     * token is the order's token, stage "TEST" or "PROD".
     */
    public void doPayment(Activity activity, Map<String, String> params, String token, String stage, String color1, String color2, boolean hideOrderId) {
        Intent intent = new Intent(activity, CFPaymentActivity.class);
        intent.putExtra("params", new HashMap<String, String>(params));
        intent.putExtra("token", token);
        intent.putExtra("stage", stage);
        activity.startActivityForResult(intent, REQ_CODE);
    }
}
