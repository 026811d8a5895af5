package app.request;

import android.app.Activity;
import android.content.Context;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;

import core.RechargeSummaryListener;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Fetches the retailer's recharge totals (RECHARGE_REPORT) and hands them to the screen's
 * showSummary: amounts with the rupee sign and two decimals, counts as whole numbers. The reply
 * is a JSON object with commission and, for today, yesterday, this_month and last_month,
 * {amount, count}. Error replies and replies that can't be read are dropped.
 */
public class RechargeSummaryRequest implements ApiResponseListener {

    public Context context;
    public Activity activity;
    public RechargeSummaryListener listener;
    public Boolean showProgress;

    public RechargeSummaryRequest(Context context, Activity activity, RechargeSummaryListener listener, Boolean showProgress) {
        this.context = context;
        this.activity = activity;
        this.listener = listener;
        this.showProgress = showProgress;
    }

    public void send() {
        new ApiCall(context, activity, ApiUrls.RECHARGE_REPORT, new HashMap<String, String>(), this, showProgress).send();
    }

    @Override
    public void onResult(String result, boolean error) {
        if (error) {
            return;
        }
        try {
            JSONObject reply = new JSONObject(result);
            JSONObject today = reply.getJSONObject("today");
            JSONObject yesterday = reply.getJSONObject("yesterday");
            JSONObject thisMonth = reply.getJSONObject("this_month");
            JSONObject lastMonth = reply.getJSONObject("last_month");
            listener.showSummary(amount(reply.getString("commission")),
                    amount(today.getString("amount")), count(today.getString("count")),
                    amount(yesterday.getString("amount")), count(yesterday.getString("count")),
                    amount(thisMonth.getString("amount")), count(thisMonth.getString("count")),
                    amount(lastMonth.getString("amount")), count(lastMonth.getString("count")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An amount with the rupee sign and two decimals; text that is not a number shows as 0.00.
     */
    public static String amount(String value) {
        BigDecimal amount;
        try {
            amount = new BigDecimal(value);
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }
        return "\u20B9 " + amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * A count as a whole number; text that is not a number shows as 0.
     */
    public static String count(String value) {
        try {
            return new BigDecimal(value).setScale(0, RoundingMode.HALF_UP).toPlainString();
        } catch (Exception e) {
            return "0";
        }
    }
}
