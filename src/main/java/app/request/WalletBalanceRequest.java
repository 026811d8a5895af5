package app.request;

import android.app.Activity;
import android.content.Context;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.MessageListener;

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
        if (careListener != null) {
            sendCareLookup();
            return;
        }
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

    /** The screen that gets an operator's customer-care number (request kind 3). */
    public core.CustomerCareListener careListener;
    public String operatorId;

    /**
     * Looks up the customer-care number of one operator (kind 3) in the operators' customer-care
     * list (DTH_CUSTOMER_CARE: operator_id, care_number) and hands it to the screen's
     * onCustomerCareNumber, "" when the operator has none.
     */
    public WalletBalanceRequest(Context context, Activity activity, core.CustomerCareListener careListener, String operatorId, int requestKind) {
        this.context = context;
        this.activity = activity;
        this.careListener = careListener;
        this.operatorId = operatorId;
        this.showProgress = false;
        this.requestKind = requestKind;
    }

    /** Sends the customer-care lookup of a kind-3 request. */
    public void sendCareLookup() {
        new ApiCall(context, activity, ApiUrls.DTH_CUSTOMER_CARE, new HashMap<String, String>(), new ApiResponseListener() {
            @Override
            public void onResult(String result, boolean error) {
                if (error) {
                    return;
                }
                String number = "";
                try {
                    org.json.JSONArray list = new org.json.JSONArray(result);
                    for (int i = 0; i < list.length(); i++) {
                        if (list.getJSONObject(i).getString("operator_id").equals(operatorId)) {
                            number = list.getJSONObject(i).getString("care_number");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                careListener.onCustomerCareNumber(number);
            }
        }, false).send();
    }
}
