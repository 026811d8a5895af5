package app.request;

import android.app.Activity;
import android.content.Context;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.core.MessageListener;
import app.core.ResponseCode;

import com.fennotro.shreerecharge.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Fetches the retailer's wallet balance (BALANCE) and hands it, as text with two decimals, to the
 * screen's onMessage, which shows it. requestKind tells the caller's requests apart (4 is the wallet
 * balance); the request itself is the same.
 */
public class WalletBalanceRequest implements ApiResponseListener {

    public Context context;
    public Activity activity;
    public MessageListener listener;
    public Boolean showProgress;
    public int requestKind;

    public WalletBalanceRequest(Context context, Activity activity, MessageListener listener, Boolean showProgress, int requestKind) {
        this.context = context;
        this.activity = activity;
        this.listener = listener;
        this.showProgress = showProgress;
        this.requestKind = requestKind;
    }

    public void send() {
        new ApiCall(context, activity, ApiUrls.BALANCE, new HashMap<String, String>(), this, showProgress).send();
    }

    @Override
    public void onResult(String result, boolean error) {
        if (error) {
            return;
        }
        try {
            JSONObject reply = new JSONObject(result);
            BigDecimal balance;
            try {
                balance = new BigDecimal(reply.getString("balance"));
            } catch (NumberFormatException e) {
                balance = BigDecimal.ZERO;
            }
            listener.onMessage(balance.setScale(2, RoundingMode.HALF_UP).toPlainString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the outcome code ("Response") that a payment screen hands back to a recharge screen:
     * SUCCESS as a success toast, anything else as a failure toast. When the screen shows the wallet
     * balance (a MessageListener), the balance is fetched again.
     */
    public static void showPaymentResult(String response, Activity activity, Object screen) {
        if (response == null) {
            return;
        }
        if (response.equals(ResponseCode.SUCCESS.toString())) {
            AppUtils.showToast(activity, activity.getResources().getString(R.string.success));
        } else {
            AppUtils.showToast(activity, activity.getResources().getString(R.string.failed));
        }
        if (screen instanceof MessageListener) {
            new WalletBalanceRequest(activity, activity, (MessageListener) screen, false, 4).send();
        }
    }
}
