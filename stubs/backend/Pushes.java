// Part of the backend stand-in (see Backend.java): the push messages the server has sent to each
// retailer's device, kept per retailer (the "pushes" list of the retailer's seed entry). Each is
// the data payload Firebase Cloud Messaging carries to MyFirebaseMessagingService: title, body,
// img (an image URL or ""), with sent_at, the time it was sent in milliseconds. FCM itself can't be
// had here, so whoever plays the device (a test) takes them from sentTo.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Pushes {

    private Pushes() {
    }

    /** The messages sent to this retailer, oldest first. */
    public static List<Map<String, String>> sentTo(Backend.Retailer r) throws JSONException {
        List<Map<String, String>> messages = new ArrayList<>();
        JSONArray list = r.profile.optJSONArray("pushes");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            Map<String, String> data = new LinkedHashMap<>();
            data.put("title", o.getString("title"));
            data.put("body", o.getString("body"));
            data.put("img", o.optString("img", ""));
            data.put("sent_at", String.valueOf(o.getLong("sent_at")));
            messages.add(data);
        }
        return messages;
    }

    /** Sends one more message to this retailer (what a finished recharge or a credit would do). */
    public static synchronized void send(Backend.Retailer r, String title, String body, String img) throws JSONException {
        JSONArray list = r.profile.optJSONArray("pushes");
        if (list == null) {
            list = new JSONArray();
            r.profile.put("pushes", list);
        }
        list.put(new JSONObject().put("title", title).put("body", body).put("img", img).put("sent_at", System.currentTimeMillis()));
    }
}
