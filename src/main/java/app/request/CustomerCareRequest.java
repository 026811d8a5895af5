package app.request;

import android.app.Activity;
import android.content.Context;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.CustomerCareListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Looks up the customer care number of one DTH operator in the operators' customer-care list
 * (DTH_CUSTOMER_CARE, a bare array of {operator_id, operator_name, care_number, icon}) and hands
 * it to the screen; "" when the operator is not listed. requestKind tells the caller's requests
 * apart (3 is the customer care number); the request itself is the same.
 */
public class CustomerCareRequest implements ApiResponseListener {

    public Context context;
    public Activity activity;
    public CustomerCareListener listener;
    public String operatorId;
    public int requestKind;

    public CustomerCareRequest(Context context, Activity activity, CustomerCareListener listener, String operatorId, int requestKind) {
        this.context = context;
        this.activity = activity;
        this.listener = listener;
        this.operatorId = operatorId;
        this.requestKind = requestKind;
    }

    public void send() {
        new ApiCall(context, activity, ApiUrls.DTH_CUSTOMER_CARE, new HashMap<String, String>(), this, false).send();
    }

    @Override
    public void onResult(String result, boolean error) {
        if (error) {
            return;
        }
        String number = "";
        try {
            JSONArray array = new JSONArray(result);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                if (object.getString("operator_id").equals(operatorId)) {
                    number = object.getString("care_number");
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        listener.setCustomerCareNumber(number);
    }
}
