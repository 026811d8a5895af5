/*
 * Loads the customer's transactions from the TRANSACTION_HISTORY endpoint and shows a shimmer
 * placeholder while the first request is pending. onCreate sends that first request, either scoped
 * by a recharge_id from the intent or for the whole customer. onSearchClick sends another request
 * filtered by the typed number. Every reply returns through onResult, which parses the JSON array
 * into Transaction objects, normalises the amount and date, and swaps in a new
 * TransactionListAdapter. The customer id always comes from the shared AppUtils.customerId.
 */
package com.fennotro.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.TransactionListAdapter;
import app.core.ViewUtils;


import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.data.Transaction;
import com.fennotro.shreerecharge.R;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.InputUtils;

public class TransactionHistory extends AppCompatActivity implements ApiResponseListener {

    /**
     * These views are bound in onCreate, and onResult and onSearchClick rely on them being set.
     */
    public EditText searchInput;
    public Button searchButton;
    public ListView resultsList;
    public ShimmerFrameLayout shimmerLayout;
    public RelativeLayout emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_history);

        getSupportActionBar().setTitle(R.string.transaction_history);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchInput = findViewById(R.id.txtNumber);
        searchButton = findViewById(R.id.btnSearch);
        resultsList = findViewById(R.id.lvTransactionList);
        shimmerLayout = findViewById(R.id.shimmer_layout);
        emptyView = findViewById(R.id.empty_view);

        Intent intent = getIntent();
        // The two branches differ only in how the parameters are built. Both hide the list and
        // show the shimmer until onResult swaps them back.
        if (intent.hasExtra("recharge_id")) {
            String rechargeId = intent.getStringExtra("recharge_id");
            HashMap<String, String> data1 = new HashMap<>();
            // With "recharge_id", InputUtils.putParams fills the query params instead of the
            // single sanitized "id" used below.
            InputUtils.putEncodedPair(AppUtils.customerId, data1, "id", rechargeId, "recharge_id");

            resultsList.setVisibility(View.GONE);
            shimmerLayout.setVisibility(View.VISIBLE);

            new ApiCall(this, TransactionHistory.this, ApiUrls.TRANSACTION_HISTORY, data1, TransactionHistory.this, false).send();
        } else {
            HashMap<String, String> data = new HashMap<>();
            // The customer id is passed through AppUtils.encode before it is sent, the same way
            // onSearchClick does it.
            data.put("id", AppUtils.encode(AppUtils.customerId));

            resultsList.setVisibility(View.GONE);
            shimmerLayout.setVisibility(View.VISIBLE);

            new ApiCall(this, TransactionHistory.this, ApiUrls.TRANSACTION_HISTORY, data, TransactionHistory.this, false).send();
        }

        ViewUtils.applyClickEffect(searchButton);
    }

    @Override
    public void onResult(String result, boolean isError) {
        // The views are swapped on every reply; the adapter is replaced only on success.
        resultsList.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        if (!isError) {
            ArrayList<Transaction> list = new ArrayList<>();
            // A JSONException from any element, such as a missing required key, ends the loop.
            // Transactions parsed before it are still shown.
            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject transactionObject = jsonArray.getJSONObject(i);

                    String operatorId = transactionObject.getString("operator_id");
                    String operatorName = transactionObject.getString("operator_name");
                    String number = transactionObject.getString("number");
                    String status = transactionObject.getString("status");
                    String Amount = transactionObject.getString("recharge_amount");
                    // An amount that BigDecimal cannot parse, for example an empty string, becomes
                    // zero instead of dropping the row.
                    BigDecimal a1 = BigDecimal.ZERO;
                    try{
                        a1 = new BigDecimal(Amount);
                    }catch (Exception e){
                        a1= BigDecimal.ZERO;
                    }
                    String txnId = transactionObject.getString("txn_id");
                    String dateTime = transactionObject.getString("recharge_date");

                    // If the timestamp fails to parse, date keeps its initial value of the current
                    // time, so the row shows "now" instead of the server time.
                    Date date = new Date();
                    // This converts the server's 24-hour timestamp into day-first, 12-hour text
                    // with an AM/PM marker. For example, hour 14 becomes 02 followed by PM.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        date = simpleDateFormat.parse(dateTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                    String newDate = simpleDateFormat1.format(date);
                    String operatorRef = transactionObject.getString("operator_reference");
                    String circleId = transactionObject.getString("circle_id");
                    String circle = transactionObject.getString("circle_name");
                    String serviceType = transactionObject.getString("service");
                    String Error = transactionObject.getString("api_message");
                    String operatorImage = transactionObject.getString("icon");
                    String customerName = "";
                    // customer_name is optional and defaults to an empty string. Every other key
                    // read above is required.
                    if(transactionObject.has("customer_name")) {
                        customerName = transactionObject.getString("customer_name");
                    }
                    // stripTrailingZeros().toPlainString() removes decimal zeros without switching
                    // to scientific notation. For example, 150.00 gives 150, 12.50 gives 12.5, and
                    // 100 stays 100 rather than 1E+2.
                    Transaction transaction = new Transaction(operatorId, operatorName, number, status, a1.stripTrailingZeros().toPlainString(), txnId, newDate, operatorRef, circleId, circle, serviceType, Error, operatorImage, customerName);
                    list.add(transaction);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A new adapter is built on each successful reply, so a search result replaces the
            // previous list instead of adding to it.
            TransactionListAdapter adapter = new TransactionListAdapter(this, list, false);
            resultsList.setAdapter(adapter);
        }
        // This runs after every reply, so the empty view appears whenever the list has no rows.
        // That includes an error before any adapter was set, since ListView treats a null adapter
        // as empty.
        resultsList.setEmptyView(emptyView);
    }

    /**
     * Searches by number within the same customer, with the input trimmed and encoded. Unlike
     * onCreate, it does not show the shimmer, although onResult still hides it and reveals the
     * list.
     */
    public void onSearchClick(View view) {
        HashMap<String, String> data = new HashMap<>();
        data.put("id", AppUtils.encode(AppUtils.customerId));
        data.put("number", AppUtils.encode(searchInput.getText().toString().trim()));
        new ApiCall(this, TransactionHistory.this, ApiUrls.TRANSACTION_HISTORY, data, TransactionHistory.this, true).send();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
