/*
 * Sends the UTI status request through ApiCall with the caller's params, then parses the JSON
 * reply and passes its four values to the listener.
 */
package request;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import listener.UtiStatusListener;

/**
 * Asks the backend for the retailer's UTI PSA registration ({status, psa_id, reg_check,
 * blood_check}) and hands it to the listener.
 */
public final class UtiStatusRequest implements ApiResponseListener {
    public final Context context;
    public final Activity activity;
    public final HashMap<String, String> params;
    public final UtiStatusListener listener;

    public UtiStatusRequest(Context context, Activity activity, HashMap<String, String> params, UtiStatusListener listener) {
        this.context = context;
        this.activity = activity;
        this.params = params;
        this.listener = listener;
    }

    public void send() {
        // ApiCall gets this object as its response listener, so the reply arrives in onResult.
        new ApiCall(context, activity, ApiUrls.UTI_STATUS, params, this, true).send();
    }

    @Override
    public void onResult(String result, boolean error) {
        if (error) {
            // A failed call never reaches the listener.
            return;
        }
        try {
            JSONObject reply = new JSONObject(result);
            // getString makes status required, so a reply without it throws and the listener is
            // not called; the other three fields fall back to empty strings when absent.
            listener.onUtiStatus(reply.getString("status"), reply.optString("psa_id"), reply.optString("reg_check"), reply.optString("blood_check"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
