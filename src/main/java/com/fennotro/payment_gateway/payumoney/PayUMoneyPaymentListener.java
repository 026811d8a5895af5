/*
 * Receives PayU Checkout Pro outcomes for one PayUMoneyPayment and reports them through that
 * payment's context and activity. Success shows a message, sets RESULT_OK and finishes the
 * activity; failure only shows a message; cancel does nothing, leaving the screen open.
 */
package com.fennotro.payment_gateway.payumoney;


import com.payu.ui.model.listeners.PayUCheckoutProListener;
import com.fennotro.shreerecharge.R;

import java.util.HashMap;
import android.app.Activity;
import android.content.Context;
import app.core.AppConstants;
import app.core.ResultCodes;
import app.core.AppUtils;

class PayUMoneyPaymentListener implements PayUCheckoutProListener {

    /**
     * Must be set before the checkout calls back, since both handlers dereference it.
     */
    public PayUMoneyPayment payment;

    @Override
    public void onPaymentFailure(Object o) {
        // The result object is cast to a string map; any other type throws ClassCastException
        // here.
        HashMap<String, String> result = (HashMap<String, String>) o;
        String payuResponse = result.get("");
        String merchantResponse = result.get("");

        Integer resultType = ResultCodes.ERROR;
        AppUtils.showMessage(payment.context, payment.context.getResources().getString(R.string.failed_to_add_payment));
    }

    @Override
    public void onPaymentSuccess(Object o) {
        HashMap<String, String> result = (HashMap<String, String>) o;
        String payuResponse = result.get("");
        String merchantResponse = result.get("");

        Integer resultType = ResultCodes.SUCCESS;
        AppUtils.showMessage(payment.context, payment.context.getResources().getString(R.string.payment_added_successfully));
        payment.activity.setResult(Activity.RESULT_OK);
        payment.activity.finish();
    }

    @Override
    public void onPaymentCancel(boolean b) {}
}
