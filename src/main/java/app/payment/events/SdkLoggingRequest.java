/*
 * Wraps one log batch as a request body whose only field, data, is the batch's JSON as Base64
 * text.
 */
package app.payment.events;

import android.util.Base64;

import java.util.Map;

import logmodel.LogBatch;

import org.json.JSONException;
import org.json.JSONObject;

import reporting.Logger2;
import reporting.RequestPayload;

public final class SdkLoggingRequest implements RequestPayload {
    public final LogBatch request;

    public SdkLoggingRequest(LogBatch request) {
        this.request = request;
    }

    @Override
    public final Map<String, String> getHeaders() {
        // Headers are passed separately when the request is queued in
        // MultiCallbackHandler.onResult.
        return null;
    }

    @Override
    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // NO_WRAP keeps the Base64 on one line; if serializing fails, the returned object has
            // no data field.
            json.put("data", Base64.encodeToString(request.toJson().toString().getBytes(), Base64.NO_WRAP));
        } catch (JSONException e) {
            Logger2.getInstance().error("SDKLoggingRequest", e.getMessage());
        }
        return json;
    }
}
