// Stand-in for PayU CheckoutPro (com.payu.checkoutpro), which is not available here. It takes no
// payment: every checkout ends unpaid, reported through onPaymentFailure with a response map
// whose status is "failure".
package com.payu.checkoutpro;

import android.app.Activity;

import com.payu.ui.model.listeners.PayUCheckoutProListener;

import java.util.HashMap;
import java.util.Map;

public final class PayUCheckoutPro {

    public static void open(Activity activity, Map<String, String> paymentParams, PayUCheckoutProListener listener) {
        HashMap<String, String> response = new HashMap<>();
        response.put("payuResponse", "{\"status\":\"failure\",\"error_Message\":\"Payment not completed\"}");
        response.put("merchantResponse", "");
        response.put("", "failure");
        listener.onPaymentFailure(response);
    }
}
