/*
 * Fetches the DMT transaction history for today only and adds up the commission of its successful
 * entries. onCreate sends the request with today's date as both from_date and to_date and an empty
 * transaction_id. The reply arrives in onResult, which fills the earning and count views. An error
 * result leaves both views as the layout set them.
 */
package com.fennotro.money_transfer.dmt;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.core.TransactionStatus2;

import com.fennotro.shreerecharge.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Today's DMT earning: the commission on today's successful money transfers, with how many
 * transfers it came from. The transfers are read from the DMT transaction history.
 */
public class DMTMyEarning extends AppCompatActivity implements ApiResponseListener {

    public TextView earningView, countView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dmtmy_earning);
        getSupportActionBar().setTitle(R.string.my_earning);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        earningView = findViewById(R.id.tvEarning);
        countView = findViewById(R.id.tvTransactionCount);

        // The date comes from the device clock and default time zone, so near midnight "today"
        // follows the phone.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        HashMap<String, String> postData = new HashMap<>();
        postData.put("from_date", AppUtils.encode(today));
        postData.put("to_date", AppUtils.encode(today));
        postData.put("transaction_id", AppUtils.encode(""));
        new ApiCall(this, this, ApiUrls.DMT_TRANSACTION_HISTORY, postData, this, true).send();
    }

    @Override
    public void onResult(String result, boolean isError) {
        if (isError) {
            return;
        }
        try {
            JSONArray transactions = new JSONArray(result);
            BigDecimal earning = BigDecimal.ZERO;
            int count = 0;
            for (int i = 0; i < transactions.length(); i++) {
                JSONObject transaction = transactions.getJSONObject(i);
                // Only entries whose status text equals TransactionStatus2.SUCCESS are counted;
                // every other status is skipped entirely.
                if (transaction.getString("status").equals(TransactionStatus2.SUCCESS.toString())) {
                    // The count goes up before the commission is read, so a success with an
                    // unreadable commission still adds to the count.
                    count++;
                    try {
                        // BigDecimal keeps the sum exact; for example "1.10" plus "2.255" gives
                        // 3.355.
                        earning = earning.add(new BigDecimal(transaction.getString("commission")));
                    } catch (Exception e) {
                        // A transfer without a readable commission adds nothing.
                    }
                }
            }
            // Rounds to two decimals, half up: 3.355 shows as ₹ 3.36, and a day with no successes
            // shows ₹ 0.00.
            earningView.setText("\u20B9 " + earning.setScale(2, RoundingMode.HALF_UP));
            countView.setText(String.valueOf(count));
        } catch (Exception e) {
            // A reply that is not a JSON array, or an entry without status, lands here before any
            // setText, so both views stay unchanged.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
