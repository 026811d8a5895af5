package app.requests;

import android.app.Activity;
import android.content.Context;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.core.ResponseListener;
import app.qrcode2.PaymentModesCallback;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Two payment requests that add-money screens send before paying.
 * <ul>
 * <li>The payment modes a gateway has switched on (built with a url, params and a PaymentModesCallback):
 * the reply's "1"/"0" flags pgw_netbanking, pgw_card (debit card), pgw_upi, pgw_wallet and
 * pgw_credit_card go to onFlagsChanged, together with the text the caller passed in (an order id
 * or checkout options), which is handed back unchanged.</li>
 * <li>UPI payment data (built with an amount, a type and a ResponseListener): type "1" asks for a
 * upi:// link to open in a UPI app, type "2" for the link to show as a QR code. A reply with
 * status "1" passes upi_url on with true; any other status passes the server's message with
 * false. A request that failed calls nothing.</li>
 * </ul>
 */
public final class PaymentModesRequest implements ApiResponseListener {
    public Context context;
    public Activity activity;
    public String url;
    public HashMap<String, String> params;
    public Object listener;
    public Boolean showProgress;
    public String extra;
    public int kind;

    public PaymentModesRequest(Context context, Activity activity, String url, HashMap<String, String> params, PaymentModesCallback listener, Boolean showProgress, String extra, int kind) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.params = params;
        this.listener = listener;
        this.showProgress = showProgress;
        this.extra = extra;
        this.kind = kind;
    }

    public PaymentModesRequest(Context context, Activity activity, String amount, String type, ResponseListener listener) {
        this.context = context;
        this.activity = activity;
        this.url = ApiUrls.UPI_PAYMENT_DATA;
        this.params = new HashMap<>();
        this.params.put("amount", AppUtils.encode(amount));
        this.params.put("type", AppUtils.encode(type));
        this.listener = listener;
        this.showProgress = true;
        this.extra = "";
        this.kind = 0;
    }

    public void send() {
        new ApiCall(context, activity, url, params, this, showProgress).send();
    }

    @Override
    public void onResult(String result, boolean error) {
        if (listener instanceof ResponseListener) {
            ResponseListener responseListener = (ResponseListener) listener;
            // A failed request has already been reported by ApiCall.
            if (error) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getString("status").equals("1")) {
                    responseListener.onResponse(true, jsonObject.getString("upi_url"));
                } else {
                    responseListener.onResponse(false, jsonObject.optString("message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!error) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                Boolean netBanking = jsonObject.optString("pgw_netbanking").equals("1");
                Boolean debitCard = jsonObject.optString("pgw_card").equals("1");
                Boolean upi = jsonObject.optString("pgw_upi").equals("1");
                Boolean wallet = jsonObject.optString("pgw_wallet").equals("1");
                Boolean creditCard = jsonObject.optString("pgw_credit_card").equals("1");
                ((PaymentModesCallback) listener).onFlagsChanged(netBanking, debitCard, upi, wallet, extra, creditCard);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
