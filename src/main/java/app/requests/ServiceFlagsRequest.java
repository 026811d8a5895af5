package app.requests;

import android.app.Activity;
import android.content.Context;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.FlagsListener;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Fetches what a distributor may do for its members and hands six flags to the screen's
 * onFlagsChanged, in this order: credit and debit of the main wallet, creating and editing a
 * package, credit and debit of the DMT wallet. A flag is true only when its key is exactly "1".
 * Error replies are dropped, so the screen keeps its flags. requestKind tells the caller's
 * requests apart (3 is the member permissions); the request itself is the same.
 */
public class ServiceFlagsRequest implements ApiResponseListener {

    public Context context;
    public Activity activity;
    public FlagsListener listener;
    public int requestKind;

    public ServiceFlagsRequest(Context context, Activity activity, FlagsListener listener, int requestKind) {
        this.context = context;
        this.activity = activity;
        this.listener = listener;
        this.requestKind = requestKind;
    }

    public void send() {
        new ApiCall(context, activity, ApiUrls.MEMBER_PERMISSIONS, new HashMap<String, String>(), this, false).send();
    }

    @Override
    public void onResult(String result, boolean error) {
        if (error) {
            return;
        }
        try {
            JSONObject reply = new JSONObject(result);
            listener.onFlagsChanged(
                    reply.optString("credit").equals("1"),
                    reply.optString("debit").equals("1"),
                    reply.optString("create_package").equals("1"),
                    reply.optString("edit_package").equals("1"),
                    reply.optString("dmt_credit").equals("1"),
                    reply.optString("dmt_debit").equals("1"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
