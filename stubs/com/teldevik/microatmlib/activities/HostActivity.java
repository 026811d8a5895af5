// Stand-in for the Teldevik micro-ATM library's HostActivity (library not served; the card reader
// is a device). It takes the transaction the app hands it (transactionType BE or CW, amount,
// mobileNumber, referenceNumber, remarks, the partner's credentials), reads the card held in the
// reader (insertedCard, which a test sets as the customer inserting a card), sends the transaction
// to the partner's server (the backend stand-in's matm_transaction, which records it) and answers
// the way the library does: RESULT_OK with "status", "response", "message" and the "data:..." extras.
package com.teldevik.microatmlib.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.HashMap;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppUtils;

public class HostActivity extends Activity implements ApiResponseListener {

    /** The card number the reader holds, or null when no card is inserted. */
    public static String insertedCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        if (insertedCard == null) {
            answer(false, "No card was read. Insert the card and try again.", null);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("card_number", AppUtils.encode(insertedCard));
        for (String key : new String[]{"transactionType", "amount", "mobileNumber", "referenceNumber", "remarks", "partnerId", "merchantCode"}) {
            params.put(key, AppUtils.encode(String.valueOf(in.getStringExtra(key))));
        }
        new ApiCall(this, this, ApiUrls.API_URL + "matm_transaction", params, this, false).send();
    }

    @Override
    public void onResult(String result, boolean error) {
        try {
            JSONObject reply = new JSONObject(result);
            answer(reply.getString("status").equals("1"), reply.getString("message"), reply);
        } catch (Exception e) {
            answer(false, "The transaction could not be completed.", null);
        }
    }

    private void answer(boolean status, String message, JSONObject reply) {
        Intent result = new Intent();
        result.putExtra("status", status);
        result.putExtra("response", status ? 1 : 0);
        result.putExtra("message", message);
        if (reply != null && status) {
            String[][] fields = {{"data:response", "message"}, {"data:transAmount", "amount"}, {"data:balAmount", "balance"},
                    {"data:bankRrn", "rrn"}, {"data:txnid", "txn_id"}, {"data:transType", "transaction_type"}, {"data:type", "transaction_type"},
                    {"data:cardNumber", "card_number"}, {"data:cardType", "card_type"}, {"data:terminalId", "terminal_id"}, {"data:bankName", "bank_name"}};
            for (String[] field : fields) {
                result.putExtra(field[0], reply.optString(field[1]));
            }
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
