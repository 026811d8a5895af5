/*
 * Holds one payment-log entry and turns it into a flat JSON object string; PaymentLog creates
 * these in logEvent and later parses each string back into its events array.
 */
package app.paymentlog;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class LogEvent {
    public String eventName;
    public String callingObject;
    public CharSequence timeStamp;
    public String freeRam;
    public String networkType;
    public String transactionId;
    /**
     * Extra key/value pairs written at the top level of the JSON beside the fixed keys; may be
     * null, in which case none are added.
     */
    public Map<String, String> extras;

    public LogEvent(
            String event,
            String object,
            CharSequence timeStamp,
            String freeRam,
            String networkType,
            String transactionId,
            Map<String ,String >extras
    ) {
        this.eventName = event;
        this.callingObject = object;
        this.timeStamp = timeStamp;
        this.freeRam = freeRam;
        this.networkType = networkType;
        this.transactionId = transactionId;
        this.extras = extras;
    }

    @NonNull
    @Override
    public String toString() {
        JSONObject eventObject = new JSONObject();
        try {
            eventObject.put("eventName", this.eventName);
            eventObject.put("timeStamp", this.timeStamp);
            eventObject.put("freeRam", this.freeRam);
            eventObject.put("callingObject", this.callingObject);
            eventObject.put("networkType", this.networkType);
            // A null or empty transaction id leaves the key out entirely rather than writing an
            // empty value.
            if (this.transactionId != null && !TextUtils.isEmpty(this.transactionId)) {
                eventObject.put("transactionId", this.transactionId);
            }

            // Extras are put after the fixed keys, so an extra named, say, "eventName" replaces
            // the event name in the output.
            if (this.extras != null) {
                for (Map.Entry<String ,String > eventExtra: this.extras.entrySet()) {
                    eventObject.put(eventExtra.getKey(), eventExtra.getValue());
                }
            }

        } catch (JSONException e) {
            // If a put throws, the keys added before it are still returned.
            e.printStackTrace();
        }

        return eventObject.toString();
    }
}
