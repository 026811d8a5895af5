package tasks;

import android.app.Activity;
import android.content.Context;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.CircleListListener;

import com.fennotro.data.Circle;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the telecom circles (CIRCLE_LIST, a bare array of circle_id and circle_name) and hands
 * them to the screen's onCirclesLoaded. requestKind tells the caller's requests apart (6 is the
 * circle list); the request itself is the same.
 */
public class AsyncApiRequest implements ApiResponseListener {

    public Context context;
    public Activity activity;
    public CircleListListener listener;
    public int requestKind;

    public AsyncApiRequest(Context context, Activity activity, CircleListListener listener, int requestKind) {
        this.context = context;
        this.activity = activity;
        this.listener = listener;
        this.requestKind = requestKind;
    }

    public void send() {
        new ApiCall(context, activity, ApiUrls.CIRCLE_LIST, new HashMap<String, String>(), this, true).send();
    }

    /**
     * Circles read before a bad entry are kept; a reply that is not an array gives an empty list.
     */
    @Override
    public void onResult(String result, boolean error) {
        if (error) {
            return;
        }
        ArrayList<Circle> circles = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(result);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                circles.add(new Circle(object.getString("circle_id"), object.getString("circle_name")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        listener.onCirclesLoaded(circles);
    }
}
