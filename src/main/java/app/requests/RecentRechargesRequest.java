package app.requests;

import android.app.Activity;
import android.content.Context;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.RecentRechargesListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the user's latest recharges of one service (the params carry its service_type) and
 * hands them to the screen's showRecentRecharges, one map per recharge with the keys recharge_id,
 * operator_id, operator_image, number, amount, date and status. requestKind tells the caller's
 * requests apart (2 is the recent recharges); the request itself is the same.
 */
public class RecentRechargesRequest implements ApiResponseListener {

    public Context context;
    public Activity activity;
    public RecentRechargesListener listener;
    public HashMap<String, String> params;
    public int requestKind;

    public RecentRechargesRequest(Context context, Activity activity, RecentRechargesListener listener, HashMap<String, String> params, int requestKind) {
        this.context = context;
        this.activity = activity;
        this.listener = listener;
        this.params = params;
        this.requestKind = requestKind;
    }

    public void send() {
        new ApiCall(context, activity, ApiUrls.RECENT_RECHARGES, params, this, false).send();
    }

    /**
     * A reply that is not a JSON array (the bare "1" for none) gives an empty list, so the screen
     * clears its recent recharges.
     */
    @Override
    public void onResult(String result, boolean error) {
        if (error) {
            return;
        }
        ArrayList<HashMap<String, String>> recharges = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(result);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                HashMap<String, String> recharge = new HashMap<>();
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    recharge.put(key, object.getString(key));
                }
                recharges.add(recharge);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        listener.showRecentRecharges(recharges);
    }
}
