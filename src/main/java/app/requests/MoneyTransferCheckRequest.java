package app.requests;

import android.app.Activity;
import android.content.Context;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.MoneyTransferCheckListener;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Asks which money-transfer services (DMT, AEPS, micro ATM) the retailer has already asked to have
 * activated, and hands the three answers to the screen's onFlagsChanged(dmt, aeps, matm). A flag is
 * true only when its key is exactly "1". Error replies are dropped; a reply that can't be read
 * reaches the screen as nothing asked for yet.
 */
public class MoneyTransferCheckRequest implements ApiResponseListener {

    public Context context;
    public Activity activity;
    public HashMap<String, String> params;
    public MoneyTransferCheckListener listener;

    public MoneyTransferCheckRequest(Context context, Activity activity, HashMap<String, String> params, MoneyTransferCheckListener listener) {
        this.context = context;
        this.activity = activity;
        this.params = params;
        this.listener = listener;
    }

    public void send() {
        new ApiCall(context, activity, ApiUrls.ACTIVATION_REQUEST_STATUS, params, this, false).send();
    }

    @Override
    public void onResult(String result, boolean error) {
        if (error) {
            return;
        }
        boolean dmt = false, aeps = false, matm = false;
        try {
            JSONObject reply = new JSONObject(result);
            dmt = reply.optString("dmt").equals("1");
            aeps = reply.optString("aeps").equals("1");
            matm = reply.optString("matm").equals("1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        listener.onFlagsChanged(dmt, aeps, matm);
    }
}
