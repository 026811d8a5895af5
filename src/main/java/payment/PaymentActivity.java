/*
 * Activity that takes order parameters from stored configuration, checks them and returns a result
 * through ResultReporter. onCreate loads the configuration, applies the configured orientation and
 * calls processOrder. processOrder rejects an empty order, and also one whose orderId and
 * tokenData match the last saved pair, and it reports both cases as pending. An accepted order
 * gets a default currency, is saved as the new last pair and gets the ResultReporter used by back
 * navigation. reportStatus logs an event through PaymentLog and posts the log to ApiClient under
 * the current stage, so analytics must be set before it is called.
 */
package payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import api.ApiClient;
import api.ApiListener;
import app.cashfree.CashfreeHelper;
import app.paymentlog.PaymentLog;
import order.OrderDetails;

import com.cashfree.pg.utils.ApiConstants;

import java.util.HashMap;
import androidx.appcompat.app.AppCompatActivity;

public class PaymentActivity extends AppCompatActivity {

    public static final int DEFAULT_RESULT = Activity.RESULT_CANCELED;
    /**
     * Filled by processOrder from the configuration's order, and read later by getStage and
     * reportStatus.
     */
    public HashMap<String, String> orderParams;
    public AlertDialog exitDialog;
    public PaymentLog analytics;
    /**
     * Created on every path through processOrder; onBackPressed and the exit dialog's Yes button
     * call it.
     */
    public ResultReporter resultReporter;
    /**
     * Holds orientation, the confirm-on-exit flag and the last order/token pair, and must be
     * loaded before any of these getters reads it.
     */
    public CashfreeHelper preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialize the configuration to store order Details
        preferences = new CashfreeHelper(1);
        // Loading has to come first because getOrientation and processOrder read values from this
        // configuration.
        preferences.loadConfig(this);
        try {
            // 0 selects portrait and any other parsed value, such as 1, selects landscape; a
            // non-numeric value makes parseInt throw, the empty catch swallows it, and the
            // orientation is left unchanged.
            if (getOrientation() == 0) {
                setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } catch (Exception e) {
        }

        requestOrder();
    }

    public int getOrientation() {
        // Falls back to "0", which means portrait, when no orientation is configured.
        return Integer.parseInt(preferences.getConfigOrDefault("orientation", "0"));
    }

    public boolean shouldConfirmExit() {
        // A missing key defaults to true, and any stored value other than a case-insensitive
        // "true" parses as false.
        return Boolean.parseBoolean(preferences.getConfigOrDefault("confirmOnExit", Boolean.TRUE.toString()));
    }

    public String getStage() {
        // Falls back to PROD when the order gives no stage; the result is passed to
        // ApiClient.post.
        return orderParams.containsKey("stage") ? orderParams.get("stage") : "PROD";
    }

    public final void processOrder(Boolean isRestart) {
        // A null params map leaves the current orderParams in place instead of overwriting it.
        HashMap<String, String> hashMap = ((OrderDetails) preferences.order).params;
        if (hashMap != null) orderParams = hashMap;
        // An empty order cannot identify a transaction, so logging uses placeholder IDs and the
        // result is reported as pending.
        if (this.orderParams.size() == 0) {
            analytics = new PaymentLog("not_available", "not_available", this, "app-sdk");
            analytics.logEvent(ApiConstants.PAYMENT_EVENTS.ORDER_DETAILS_EMPTY_ERROR,
                    "internal-sdk-error - Something went wrong. Please check the txn status using our backend API.",
                    null);
            // This call needs analytics, which is why it is created on the line just above.
            reportStatus(ApiConstants.PAYMENT_EVENTS.PENDING.name());
            resultReporter = new ResultReporter();
            resultReporter.reportPending(this);
            return;
        }
        analytics = new PaymentLog(orderParams.get("appId"), orderParams.get("orderId"), this, orderParams.get("source"));

        // When not restarting, reopening the activity with the same order is reported as an error.
        if (!isRestart && !isFreshJourney(this.orderParams)) {
            analytics.logEvent(ApiConstants.PAYMENT_EVENTS.ACTIVITY_RESTART_ERROR,
                    "internal-sdk-error - Something went wrong. Please check the txn status using our backend API.",
                    null);
            reportStatus(ApiConstants.PAYMENT_EVENTS.PENDING.name());
            resultReporter = new ResultReporter();
            resultReporter.reportPending(this);
            return;
        }

        // A missing currency becomes INR; a currency already present is kept.
        if (!this.orderParams.containsKey("orderCurrency")) {
            this.orderParams.put("orderCurrency", "INR");
        }

        // Replace the values of last order and token here with the current one.
        preferences.putConfig("lastOrderID", this.orderParams.get("orderId"));
        preferences.putConfig("lastTokenData", this.orderParams.get("tokenData"));
        // Saving now means a later non-restart launch with the same orderId and tokenData is
        // rejected by isFreshJourney.
        preferences.saveConfig(this);
        resultReporter = new ResultReporter();
    }

    /**
     * Returns false only when both orderId and tokenData are present and equal the saved last
     * pair; a null map, a missing key or any difference returns true. For example, saved (A, t1)
     * and incoming (A, t2) counts as fresh.
     */
    private boolean isFreshJourney(HashMap<String, String> hashMap) {
        Boolean fresh;
        String tokenData;
        String lastOrderId;
        checkKeys:
        {
            String orderId;
            compareLast:
            {
                fresh = true;
                if (hashMap != null && hashMap.containsKey("orderId") && hashMap.containsKey("tokenData")) {
                    orderId = hashMap.get("orderId");
                    tokenData = hashMap.get("tokenData");
                } else break checkKeys;
                lastOrderId = preferences.getConfigOrDefault("lastOrderID", "");
                String lastTokenData = preferences.getConfigOrDefault("lastTokenData", "");
                if (lastOrderId.equals(orderId) && lastTokenData.equals(tokenData)) {
                    fresh = false;
                    return fresh;
                }
            }
            return fresh;
        }
        return fresh;
    }

    @Override
    public void onStop() {
        super.onStop();
        // The dialog is dismissed so it does not stay showing while the activity is stopped, and
        // the configuration is saved again so its current values persist.
        if (exitDialog != null && exitDialog.isShowing()) exitDialog.dismiss();
        preferences.saveConfig(this);
    }

    public final void showExitDialog() {
        exitDialog = new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Exiting payment")
                .setMessage("Are you sure you want to exit payment?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The cancelled result is set and finish is requested before
                        // super.onBackPressed runs; inside this listener toString() is the
                        // listener's own, not the activity's.
                        resultReporter.reportCancelled(PaymentActivity.this);
                        PaymentActivity.super.onBackPressed();
                        analytics.logEvent(ApiConstants.PAYMENT_EVENTS.NAV_BACK_EXIT, toString(), null);
                        reportStatus(ApiConstants.TxnState.CANCELLED.toString());
                    }

                })
                .setNegativeButton("No", null)
                .create();

        // A finishing activity's window is going away, so the dialog is not shown then.
        if (!isFinishing()) {
            exitDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // With confirmation turned off, back cancels at once through ResultReporter, which
        // finishes the activity, and super.onBackPressed is not called.
        if (shouldConfirmExit()) {
            showExitDialog();
        } else {
            resultReporter.reportCancelled(this);
        }
    }

    public void requestOrder() {
        processOrder(false);
    }

    public final void reportStatus(String eventType) {
        // eventType must be the name of a PAYMENT_EVENTS constant, or valueOf throws
        // IllegalArgumentException.
        analytics.logEvent(ApiConstants.PAYMENT_EVENTS.valueOf(eventType), toString(), null);
        String eventData = analytics.toString();
        HashMap<String, String> hashMapData = new HashMap();
        hashMapData.put("eventLog", eventData);
        ApiClient apiClient = new ApiClient();
        getApplicationContext();
        // The whole log is sent as a single eventLog entry to the endpoint for the current stage,
        // and the reply goes to EventCallback.
        apiClient.post(getStage(), hashMapData, null, new EventCallback());
    }

    public static final class EventCallback implements ApiListener {

        @Override
        public void onResponse(String s) {
            int result = DEFAULT_RESULT;
        }

    }
}
