package com.fennotro.payment_gateway.payumoney;

import android.app.Activity;
import android.content.Context;



import java.util.HashMap;
import app.core.ApiCall;
import app.core.ApiUrls;
import app.core.AppUtils;

/**
 * Asks the server for gateway parameters for the given amount. The reply is delivered through
 * onPaymentParamsListener.
 */
public class PayUMoneyPayment implements GetPaymentParamsListener {

    public Context context;
    public Activity activity;
    public String amount;

    public PayUMoneyPayment(Context context, Activity activity, String amount, int payumoney) {
        this.context = context;
        this.activity = activity;
        this.amount = amount;
    }

    public final void startPayment() {
        HashMap<String, String> params = new HashMap<>();
        // The amount is sent as the text taken from the field, encoded, without parsing.
        params.put("amount", AppUtils.encode(amount));

        ApiCall baseResponse = new ApiCall(context, activity, ApiUrls.ADD_MONEY_PAYU_PARAMS, params, PayUMoneyPayment.this, true, 6);
        baseResponse.c();
    }

    @Override
    public void onPaymentParamsListener(String key, Boolean production, String surl, String furl, String sdkSUrnl, String sdkFUrnl, String payuBaseUrl, String sdkHash, String sdkHashName, String merchantKey, String txnId) {
        HashMap<String, String> paymentMap = new HashMap<>();paymentMap.put("","APP");
        throw null;
    }
}
