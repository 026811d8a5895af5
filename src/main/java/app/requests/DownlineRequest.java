package app.requests;

import android.app.Activity;
import android.content.Context;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.core.MapListListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the direct downline of one member (DOWNLINE) and hands it to the screen's
 * onMapListLoaded, one map per member with customer_id, customer_display_id, first_name and
 * last_name. Error replies are dropped; a reply that can't be read gives the members parsed up to
 * that point.
 */
public class DownlineRequest implements ApiResponseListener {

    public Context context;
    public Activity activity;
    public String memberId;
    public MapListListener listener;

    public DownlineRequest(Context context, Activity activity, String memberId, MapListListener listener) {
        this.context = context;
        this.activity = activity;
        this.memberId = memberId;
        this.listener = listener;
    }

    public void send() {
        HashMap<String, String> data = new HashMap<>();
        data.put("id", AppUtils.encode(memberId));
        new ApiCall(context, activity, ApiUrls.DOWNLINE, data, this, false).send();
    }

    @Override
    public void onResult(String result, boolean error) {
        if (error) {
            return;
        }
        ArrayList<HashMap<String, String>> members = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(result);
            for (int i = 0; i < array.length(); i++) {
                JSONObject member = array.getJSONObject(i);
                HashMap<String, String> row = new HashMap<>();
                row.put("customer_id", member.getString("customer_id"));
                row.put("customer_display_id", member.getString("customer_display_id"));
                row.put("first_name", member.getString("first_name"));
                row.put("last_name", member.getString("last_name"));
                members.add(row);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        listener.onMapListLoaded(members);
    }
}
