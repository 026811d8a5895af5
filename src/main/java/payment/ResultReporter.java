/*
 * Turns a transaction outcome into the calling activity's result. reportCancelled and
 * reportPending each build a map with txStatus and, when one is found, orderId. sendResult copies
 * every entry into an Intent, sets the result code, clears and saves the stored session, then
 * finishes the activity. reportPending loads the configuration before reading the order ID, while
 * reportCancelled reads it from a helper that was not loaded.
 */
package payment;

import android.app.Activity;
import android.content.Intent;

import app.cashfree.CashfreeHelper;
import lifecycle.PaymentSession;

import com.cashfree.pg.utils.ApiConstants;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import android.content.Context;

public final class ResultReporter {

    public void reportCancelled(Activity activity) {
        HashMap<String, String> hashMap = new HashMap<>();
        String orderId = com.cashfree.pg.utils.a_2.a(new CashfreeHelper(1));
        if (orderId != null) {
            hashMap.put("orderId", orderId);
        }
        hashMap.put("txStatus", ApiConstants.TxnState.CANCELLED.name());
        sendResult(activity, hashMap);
    }

    public void reportPending(Activity activity) {
        HashMap<String, String> hashMap = new HashMap<>();
        CashfreeHelper cashfreeHelper = new CashfreeHelper(1);
        cashfreeHelper.loadConfig(activity);
        String orderId = com.cashfree.pg.utils.a_2.a(cashfreeHelper);
        if (orderId != null) {
            hashMap.put("orderId", orderId);
        }
        hashMap.put("txStatus", ApiConstants.TxnState.PENDING.name());
        // Pending results also carry a fixed txMsg telling the caller to check the transaction
        // status through the backend API.
        hashMap.put("txMsg", "internal-sdk-error - Something went wrong. Please check the txn status using our backend API.");
        sendResult(activity, hashMap);
    }

    public final void sendResult(Activity activity, Map<String, String> map) {
        Intent intent = new Intent();
        // -1 is Activity.RESULT_OK and stays unless txStatus is none of SUCCESS, INCOMPLETE or
        // PENDING; CANCELLED, for example, gives 0, which is RESULT_CANCELED.
        int resultCode = -1;
        intent.putExtra("type", "CashFreeResponse");
        Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
        Map.Entry entry;
        while (iterator.hasNext()) {
            entry = iterator.next();
            intent.putExtra((String) entry.getKey(), (String) entry.getValue());
        }
        // The map must contain txStatus, or this comparison throws; case is ignored, so "pending"
        // also keeps RESULT_OK.
        if (!map.get("txStatus").equalsIgnoreCase(ApiConstants.TxnState.SUCCESS.name()) &&
                !map.get("txStatus").equalsIgnoreCase(ApiConstants.TxnState.INCOMPLETE.name()) && !map.get("txStatus").equalsIgnoreCase(ApiConstants.TxnState.PENDING.name())) {
            resultCode = 0;
        }
        // The result is set before finish so it is the one the caller receives.
        activity.setResult(resultCode, intent);
        CashfreeHelper cashfreeHelper = new CashfreeHelper(1);
        cashfreeHelper.clearSession();
        // Saving right after clearing writes the emptied session to storage before the activity
        // ends.
        cashfreeHelper.saveConfig(activity);
        activity.finish();
        PaymentSession.onFinished();
    }

}
