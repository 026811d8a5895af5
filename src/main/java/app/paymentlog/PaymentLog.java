/*
 * Collects timestamped payment events with device and network details and serializes them as one
 * JSON document under a header of app, order, SDK and device facts. The constructor measures root
 * status and free storage once and passes them to the log-header constructor of ResponseHandler.
 * Each logEvent call then appends one LogEvent, sampling free RAM, connectivity and the
 * transaction id at that moment. toString reads the header back from the inherited fields and
 * nests every event's JSON in an "events" array.
 */
package app.paymentlog;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;

import androidx.annotation.NonNull;

import app.cashfree.CashfreeHelper;

import com.cashfree.pg.utils.ApiConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentLog extends ResponseHandler {

    /**
     * Events keep their insertion order, which becomes the order of the output array.
     */
    public ArrayList<LogEvent> events = new ArrayList<LogEvent>();
    /**
     * "HH" is a 24-hour clock, so 02:05 and 14:05 print as "02:05" and "14:05".
     */
    public SimpleDateFormat timestampFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss:SSS", Locale.getDefault());
    /**
     * Used as the Context for the connectivity and activity-manager lookups on every logEvent
     * call.
     */
    public Activity hostActivity;

    public PaymentLog(String appId, String orderId, Activity hostActivity, String source) throws IOException {
        // The static helpers run before super, so the root and storage checks happen once per log,
        // at construction.
        super(appId, orderId, isDeviceRooted(), availableInternalSpace(), source);
        this.hostActivity = hostActivity;
    }

    public final void logEvent(ApiConstants.PAYMENT_EVENTS eventName, String callingObject, Map<String, String> extras) {
        CashfreeHelper cashfreeHelper = new CashfreeHelper(1);
        ConnectivityManager connectivityManager = (ConnectivityManager) this.hostActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        // With no active network the type is "NOT CONNECTED"; when connected it comes from the
        // helper's "network_type" config, falling back to "NOT AVAILABLE".
        String networkType =
                (isConnected ?
                        cashfreeHelper.getConfigOrDefault("network_type", "NOT AVAILABLE") :
                        "NOT CONNECTED");

        // A missing "transactionId" config yields null, which LogEvent.toString then leaves out.
        this.events.add(
                new LogEvent(
                        eventName.toString(),
                        callingObject,
                        timestampFormat.format(Calendar.getInstance().getTimeInMillis()),
                        availableInternalRAM(this.hostActivity),
                        networkType,
                        cashfreeHelper.getConfigOrDefault("transactionId", null),
                        extras
                )
        );
    }

    @NonNull
    @Override
    public String toString() {
        JSONObject logObject = new JSONObject();
        try {
            // The log header is kept in the fields inherited from ResponseHandler
            logObject.put("source", (String) this.showProgress);
            logObject.put("appId", this.url);
            logObject.put("orderId", (String) this.activity);
            logObject.put("sdkVersion", (String) this.context);
            logObject.put("isDeviceRooted", (String) this.params);
            logObject.put("availableInternalSpace", (String) this.listener);

            JSONArray eventsArray = new JSONArray();
            for (LogEvent logEvent : events) {
                // Each event is turned into a string and parsed back; if a parse or put throws,
                // the catch skips the "events" key and only the header is returned.
                eventsArray.put(new JSONObject(logEvent.toString()));
            }

            logObject.put("events", eventsArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return logObject.toString();
    }

    private static String availableInternalRAM(Activity activityInstance) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) activityInstance.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // Dividing bytes by 0x100000 (1048576) gives mebibytes; 524288000 available bytes prints
        // as "500.0 MB".
        return ((double) mi.availMem / 0x100000) + " MB";
    }

    private static String availableInternalSpace() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Block count times block size is computed as long before dividing; 1000 blocks of 4096
        // bytes give 4096000 / 1048576 = 3.90625 MB.
        double space = (availableBlocks * blockSize) / 1048576d;
        return space + " MB";
    }

    /**
     * Returns true if the build tags contain "test-keys", if any listed su path exists, or if
     * running "which su" prints a line; checking stops at the first hit.
     */
    private static Boolean isDeviceRooted() {
        String buildTags = android.os.Build.TAGS;
        if (buildTags != null && buildTags.contains("test-keys")) {
            return true;
        }
        String[] paths = { "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su",
                "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su",
                "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su",
                "/su/bin/su"
        };
        boolean result = false;
        for (String path : paths) {
            if ((new File(path)).exists()) {
                result = true;
                break;
            }
        }
        if (!result) {
            Process process = null;
            try {
                // Only reached when no file check matched; any failure to start or read the
                // process leaves result false, and finally destroys the process either way.
                process = Runtime.getRuntime().exec(new String[] { "/system/xbin/which", "su" });
                BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
                if (in.readLine() != null) {
                    result = true;
                }
            } catch (Throwable ignored) {
            } finally {
                if (process != null) {
                    process.destroy();
                }
            }
        }
        return result;
    }
}
