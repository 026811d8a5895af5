package app.consent;

import android.app.Activity;
import android.content.Context;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.core.ConnectionListener;

import com.fennotro.shreerecharge.R;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * A request whose answer is only shown to the user. kind picks it: 5 asks for the state of the
 * retailer's AEPS onboarding ("check AEPS status" in the money-transfer menus), 6 records that the
 * retailer agrees to the refer-and-earn terms. The reply is JSON with status and message; the
 * message is shown as it is, and a reply that can't be read shows the no-response message.
 */
public class ConsentRequest implements ApiResponseListener {

    public static final int AEPS_STATUS = 5;
    public static final int REFER_CONSENT = 6;

    public Context context;
    public Activity activity;
    public ConnectionListener listener;
    public Boolean showProgress;
    public int kind;

    public ConsentRequest(Context context, Activity activity, ConnectionListener listener, int kind) {
        this.context = context;
        this.activity = activity;
        this.listener = listener;
        this.showProgress = true;
        this.kind = kind;
    }

    public ConsentRequest(Context context, Activity activity, Boolean showProgress, int kind) {
        this.context = context;
        this.activity = activity;
        this.showProgress = showProgress;
        this.kind = kind;
    }

    public void send() {
        String url = kind == REFER_CONSENT ? ApiUrls.REFER_CONSENT : ApiUrls.AEPS_ONBOARD_STATUS;
        new ApiCall(context, activity, url, new HashMap<String, String>(), this, showProgress).send();
    }

    @Override
    public void onResult(String result, boolean error) {
        if (error) {
            return;
        }
        try {
            JSONObject reply = new JSONObject(result);
            AppUtils.showMessage(context, reply.getString("message"));
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showMessage(context, context.getResources().getString(R.string.no_response));
        }
    }
}
