/*
 * Runs one PayU payment for a fixed amount in two steps: startPayment posts the amount to the
 * server for payment parameters, and when the reply has status "1", onPaymentParamsListener builds
 * the checkout map and opens PayU Checkout Pro on the given activity. The activity and context are
 * kept so the checkout listener can show messages and close the screen afterwards.
 */
package com.fennotro.payment_gateway.payumoney;

import android.app.Activity;
import android.content.Context;



import java.util.HashMap;
import app.core.ApiCall;
import app.core.ApiResponseListener;
import com.payu.checkoutpro.PayUCheckoutPro;
import org.json.JSONObject;
import app.core.ApiUrls;
import app.core.AppUtils;

public class PayUMoneyPayment implements GetPaymentParamsListener, ApiResponseListener {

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
        // The request carries the encoded amount, while the checkout map later gets the raw
        // string.
        params.put("amount", AppUtils.encode(amount));

        ApiCall baseResponse = new ApiCall(context, activity, ApiUrls.ADD_MONEY_PAYU_PARAMS, params, PayUMoneyPayment.this, true, 6);
        baseResponse.send();
    }

    @Override
    public void onPaymentParamsListener(String key, Boolean production, String surl, String furl, String sdkSUrnl, String sdkFUrnl, String payuBaseUrl, String sdkHash, String sdkHashName, String merchantKey, String txnId) {
        HashMap<String, String> paymentMap = new HashMap<>();paymentMap.put("","APP");
        paymentMap.put("key", key);
        paymentMap.put("amount", amount);
        paymentMap.put("txnid", txnId);
        paymentMap.put("surl", surl);
        paymentMap.put("furl", furl);
        paymentMap.put("hash", sdkHash);
        // The listener gets a back-reference to this object so its callbacks can reach the context
        // and activity.
        PayUMoneyPaymentListener listener = new PayUMoneyPaymentListener();
        listener.payment = this;
        PayUCheckoutPro.open(activity, paymentMap, listener);
    }

    /**
     * The reply to the parameters request: status "1" with key, is_production ("1" for the live
     * gateway), surl, furl, sdk_surl, sdk_furl, payu_base_url, hash, hash_name, merchant_key and
     * txn_id; any other status carries a message, which is shown.
     */
    @Override
    public void onResult(String result, boolean isError) {
        // Replies flagged as errors are dropped without any message.
        if (!isError) {
            try {
                JSONObject object = new JSONObject(result);
                // getString throws for a missing key, surl, furl, hash or txn_id, and the catch
                // below swallows it, so no checkout opens; the optString fields become empty
                // strings instead. Only "1" in is_production counts as production.
                if (object.getString("status").equals("1")) {
                    onPaymentParamsListener(object.getString("key"), object.optString("is_production").equals("1"),
                            object.getString("surl"), object.getString("furl"), object.optString("sdk_surl"),
                            object.optString("sdk_furl"), object.optString("payu_base_url"), object.getString("hash"),
                            object.optString("hash_name"), object.optString("merchant_key"), object.getString("txn_id"));
                } else {
                    AppUtils.showMessage(context, object.getString("message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
