// Stand-in for PayU CheckoutPro's result listener (com.payu.ui.model.listeners), which is not
// available here: the checkout's outcome, with the gateway's response as a map.
package com.payu.ui.model.listeners;

public interface PayUCheckoutProListener {
    void onPaymentSuccess(Object response);

    void onPaymentFailure(Object response);

    void onPaymentCancel(boolean isTxnInitiated);
}
