/*
 * Shows a filterable list of AEPS transactions loaded from the server, and lets the user recheck a
 * pending one or open its details. loadTransactions reads the optional date range and transaction
 * id, converts the dates from dd/MM/yyyy to yyyy-MM-dd and sends a request. The activity's
 * onResult receives the response and turns the JSON array into string maps with two-decimal
 * amounts for TransactionAdapter. A row's check-status button sends its own request, which the
 * adapter's onResult receives before calling loadTransactions again. Tapping a row opens
 * AEPSTransactionHistoryDetails with that row's map under the "Transaction" extra.
 */
package com.fennotro.money_transfer.aeps;


import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.TransactionStatus2;
import app.core.ViewUtils;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.shreerecharge.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.InputUtils;

/**
 * Acts as the listener for the history request, while TransactionAdapter listens for the per-row
 * status requests, so each kind of response lands in a different onResult.
 */
public class AEPSTransactionHistory extends AppCompatActivity implements ApiResponseListener {

    /**
     * These views are bound in onCreate; loadTransactions and onResult touch them, so neither may
     * run before onCreate has set them.
     */
    public ListView transactionListView;
    public RelativeLayout emptyView;
    public EditText fromDateField, toDateField, transactionIdField;
    public Button searchButton;
    public ShimmerFrameLayout shimmerLayout;

    public static final int DEFAULT_ID = 0;

    /**
     * Renders each transaction map as one row. It is also the listener for that row's status
     * request, so a reply refreshes the whole list rather than only the row.
     */
    public final class TransactionAdapter extends ArrayAdapter<HashMap<String, String>> implements ApiResponseListener {

        /**
         * This is the same list given to the ArrayAdapter constructor, so the positions passed to
         * getView index into the list the adapter counts.
         */
        public ArrayList<HashMap<String, String>> transactions;
        public Context context;
        public int resource;

        public TransactionAdapter(Context context, ArrayList<HashMap<String, String>> transactions) {
            super(context, R.layout.aeps_transaction_view, transactions);
            this.context = context;
            this.resource = R.layout.aeps_transaction_view;
            this.transactions = transactions;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is inflated for every position and convertView is not reused, so no text,
            // colour or visibility from an earlier row can carry over.
            convertView = LayoutInflater.from(context).inflate(resource, null);

            TextView tvBankName = (TextView) convertView.findViewById(R.id.tvBankName);
            TextView tvOperator = (TextView) convertView.findViewById(R.id.tvOperator);
            TextView tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
            TextView tvAmount = (TextView) convertView.findViewById(R.id.tvAmount);
            TextView tvTransactionID = (TextView) convertView.findViewById(R.id.tvTransactionID);
            TextView tvDate = (TextView) convertView.findViewById(R.id.tvDate);
            Button btnCheckStatus = (Button) convertView.findViewById(R.id.btnCheckStatus);

            LinearLayout otherLayout = (LinearLayout) convertView.findViewById(R.id.otherLayout);
            TextView tvAadhaarNumber = (TextView) convertView.findViewById(R.id.tvAadhaarNumber);
            TextView tvBank = (TextView) convertView.findViewById(R.id.tvBank);
            TextView tvDescription = (TextView) convertView.findViewById(R.id.tvDescription);

            // Each row starts with both hidden. Only a PENDING status below shows the button, and
            // otherLayout stays hidden in this method even though its fields are filled.
            otherLayout.setVisibility(View.GONE);
            btnCheckStatus.setVisibility(View.GONE);

            final HashMap<String, String> row = transactions.get(position);
            String bankName = row.get("bank_name");
            String operator = row.get("operator_name");
            String status = row.get("status");
            String amount = row.get("amount");
            String transactionId = row.get("txn_id");
            String transactionDate = row.get("txn_date");
            String id = row.get("id");
            String description = row.get("description");

            // The amount was already scaled to two decimals in onResult, so a server value of 150
            // is shown as the rupee sign followed by 150.00.
            tvAmount.setText(getResources().getString(R.string.rupee) + " " + amount);
            // Statuses are matched against the enum's toString. A status matching none of the
            // three keeps the layout's default text and colour and leaves the button hidden.
            if (status.equals(TransactionStatus2.SUCCESS.toString())) {
                InputUtils.setTextColorRes(context, R.color.green, tvStatus);
                tvStatus.setText(R.string.success);
            } else if (status.equals(TransactionStatus2.FAILED.toString())) {
                InputUtils.setTextColorRes(context, android.R.color.holo_red_dark, tvStatus);
                tvStatus.setText(R.string.failed);
            } else if (status.equals(TransactionStatus2.PENDING.toString())) {
                InputUtils.setStatusText(context, R.color.yellow, tvStatus, R.string.pending);
                btnCheckStatus.setVisibility(View.VISIBLE);
            }

            // Rows that carry an account number show "A/c No. " plus the number in place of the
            // bank name; the bank name still appears in tvBank below.
            if (row.containsKey("account_number")) {
                tvBankName.setText(InputUtils.newBuilder("A/c No. ")
                        .append(row.get("account_number"))
                        .toString());
            } else {
                tvBankName.setText(bankName);
            }

            tvOperator.setText(operator);
            tvTransactionID.setText("Tx. ID " + transactionId);
            tvDescription.setText(description);

            // If the server time cannot be parsed, date keeps the current time, so the row shows
            // when it was drawn rather than when the transaction happened. The 24-hour server time
            // is shown in 12-hour form with an AM/PM marker.
            Date date = new Date();
            try {
                date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(transactionDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            tvDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date));

            tvBank.setText(bankName);
            if (row.containsKey("aadhaar_number")) {
                // The regex replaces each word character that still has at least four word
                // characters after it, so only the last four stay visible. A 12-digit number
                // becomes eight X followed by its final four digits.
                tvAadhaarNumber.setText(row.get("aadhaar_number").replaceAll("\\w(?=\\w{4})", "X"));
            }

            // Sends the row's id, encoded, to the status endpoint. Because the adapter is passed
            // as the listener, the reply goes to the adapter's onResult below.
            btnCheckStatus.setOnClickListener(v1 -> {
                HashMap<String, String> params = new HashMap<>();
                params.put("id", AppUtils.encode(id));

                ApiCall apiRequest = new ApiCall(context, AEPSTransactionHistory.this, ApiUrls.AEPS_TRANSACTION_STATUS, params, TransactionAdapter.this, true);
                apiRequest.send();
            });
            // The row is a HashMap, which is Serializable, so it can travel in the Intent and be
            // read back with getSerializableExtra on the details screen.
            convertView.setOnClickListener(v1 -> {
                Intent intent = new Intent(context, AEPSTransactionHistoryDetails.class);
                intent.putExtra("Transaction", row);
                startActivity(intent);
            });

            ViewUtils.applyClickEffect(convertView, btnCheckStatus);
            return convertView;
        }

        /**
         * On success, shows the server's message and reloads the list so the rechecked status
         * appears. getString throws if "status" or "message" is missing, and the catch then skips
         * both the message and the reload. Error responses are ignored.
         */
        @Override
        public void onResult(String result, boolean isError) {
            if (!isError) {
                try {
                    JSONObject response = new JSONObject(result);
                    response.getString("status");
                    String message = response.getString("message");
                    AppUtils.showMessage(TransactionAdapter.this.context, message);
                    loadTransactions();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Hides the list behind the shimmer until the response arrives. Any result, an error included,
     * shows the list again.
     */
    public final void loadTransactions() {
        transactionListView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        HashMap<String, String> params = new HashMap<>();
        // Stays empty when the field is blank or does not parse as dd/MM/yyyy, so an unreadable
        // date is sent as no filter rather than stopping the request.
        String fromDate = "";
        if (!InputUtils.textEquals(fromDateField, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateField.getText().toString().trim());
                fromDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        String toDate = "";
        if (!InputUtils.textEquals(toDateField, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateField.getText().toString().trim());
                toDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        InputUtils.putEncodedPair(fromDate, params, "from_date", toDate, "to_date");
        // The transaction id is always sent, trimmed and encoded, even when the field is empty.
        params.put("transaction_id", AppUtils.encode(transactionIdField.getText().toString().trim()));

        // The response arrives in this activity's onResult, which restores the list and replaces
        // its adapter.
        ApiCall apiRequest = new ApiCall(this, this, ApiUrls.AEPS_TRANSACTION_HISTORY, params, this, true);
        apiRequest.send();
    }

    /**
     * Opens a date picker on the from-date field's current dd/MM/yyyy value, or on today when the
     * field is empty, and writes the chosen day back in the same format.
     */
    public void onFromDateClick(View view) {
        Calendar calendar = Calendar.getInstance();
        if (!InputUtils.textEquals(fromDateField, "")) {
            Date dateObject;
            try {
                dateObject = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateField.getText().toString().trim());
            } catch (ParseException e) {
                dateObject = InputUtils.handleParseError(e);
            }
            calendar.setTime(dateObject);
        }

        int mYear = calendar.get(Calendar.YEAR);
        int mMonth = calendar.get(Calendar.MONTH);
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                (view1, year, monthOfYear, dayOfMonth) -> {
                    Date date;
                    try {
                        // DatePicker months are zero-based, hence the +1. Choosing day 5 of the
                        // third month builds "5/3/" plus the year, which dd/MM/yyyy parses, and
                        // formatDate then rewrites it with the dd/MM/yyyy pattern.
                        String jsonDate = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                        date = sdf.parse(jsonDate);
                    } catch (ParseException e) {
                        date = InputUtils.handleParseError(e);
                    }

                    String jsonDate = InputUtils.formatDate("dd/MM/yyyy", date);
                    fromDateField.setText(jsonDate);
                }, mYear, mMonth, mDay);
        InputUtils.configureDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    /**
     * Mirrors onFromDateClick, reading and writing toDateField instead.
     */
    public void onToDateClick(View view) {
        Calendar calendar = Calendar.getInstance();
        if (!InputUtils.textEquals(toDateField, "")) {
            Date dateObject;
            try {
                dateObject = new SimpleDateFormat("dd/MM/yyyy").parse(toDateField.getText().toString().trim());
            } catch (ParseException e) {
                dateObject = InputUtils.handleParseError(e);
            }
            calendar.setTime(dateObject);
        }

        int mYear = calendar.get(Calendar.YEAR);
        int mMonth = calendar.get(Calendar.MONTH);
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                (view12, year, monthOfYear, dayOfMonth) -> {
                    Date date;
                    try {
                        String jsonDate = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                        date = sdf.parse(jsonDate);
                    } catch (ParseException e) {
                        date = InputUtils.handleParseError(e);
                    }

                    String jsonDate = InputUtils.formatDate("dd/MM/yyyy", date);
                    toDateField.setText(jsonDate);
                }, mYear, mMonth, mDay);
        InputUtils.configureDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    @Override
    public void onResult(String result, boolean isError) {
        transactionListView.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        // On an error the previous adapter is left in place, so the list keeps showing the last
        // successful result.
        if (!isError) {
            ArrayList<HashMap<String, String>> transactions = new ArrayList<HashMap<String, String>>();
            try {
                // The result must be a JSON array. A missing required key throws and ends the
                // loop, but rows parsed before it stay in transactions and are still shown,
                // because the adapter is built after the catch.
                JSONArray data = new JSONArray(result);
                for (int i = 0; i < data.length(); i++) {
                    JSONObject jsonObject = data.getJSONObject(i);
                    String rrn = jsonObject.getString("rrn");
                    String transactionId = jsonObject.getString("txn_id");
                    String operatorId = jsonObject.getString("operator_id");
                    String amount = jsonObject.getString("amount");
                    // bank_name is optional and becomes an empty string when absent; the details
                    // screen hides the bank row for empty or "null" values.
                    String bankName = "";
                    if (jsonObject.has("bank_name")) {
                        bankName = jsonObject.getString("bank_name");
                    }
                    String transactionDate = jsonObject.getString("created_at");
                    String status = jsonObject.getString("status");
                    String surcharge = jsonObject.getString("surcharge");
                    String commission = jsonObject.getString("commission");
                    String description = jsonObject.getString("description");
                    String operator = jsonObject.getString("operator_name");
                    String id = jsonObject.getString("id");

                    // A value that does not parse as a number becomes zero. With HALF_UP at scale
                    // 2, "12.345" is stored as "12.35" and "abc" as "0.00", and the same holds for
                    // surcharge and commission.
                    BigDecimal amt = BigDecimal.ZERO;
                    try {
                        amt = new BigDecimal(amount);
                    } catch (Exception ignored) {
                    }
                    BigDecimal commissionAmount = BigDecimal.ZERO;
                    try {
                        commissionAmount = new BigDecimal(commission);
                    } catch (Exception ignored) {
                    }
                    BigDecimal surchargeAmount = BigDecimal.ZERO;
                    try {
                        surchargeAmount = new BigDecimal(surcharge);
                    } catch (Exception ignored) {
                    }

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("rrn", rrn);
                    map.put("txn_id", transactionId);
                    map.put("operator_id", operatorId);
                    map.put("amount", amt.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    map.put("bank_name", bankName);
                    map.put("txn_date", transactionDate);
                    map.put("status", status);
                    map.put("surcharge", surchargeAmount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    map.put("commission", commissionAmount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    map.put("description", description);
                    map.put("operator_name", operator);
                    map.put("id", id);
                    // Optional keys are copied only when present, which is why the adapter and
                    // details screen test containsKey. aadhaar_uid is stored as aadhaar_number and
                    // api_txn_id as order_id.
                    if (jsonObject.has("account_number")) {
                        map.put("account_number", jsonObject.getString("account_number"));
                    }
                    if (jsonObject.has("ifsc")) {
                        map.put("ifsc", jsonObject.getString("ifsc"));
                    }
                    if (jsonObject.has("bene_name")) {
                        map.put("bene_name", jsonObject.getString("bene_name"));
                    }
                    if (jsonObject.has("aadhaar_uid")) {
                        map.put("aadhaar_number", jsonObject.getString("aadhaar_uid"));
                    }
                    if (jsonObject.has("api_txn_id")) {
                        map.put("order_id", jsonObject.getString("api_txn_id"));
                    }
                    if (jsonObject.has("account_balance")) {
                        map.put("account_balance", jsonObject.getString("account_balance"));
                    }
                    transactions.add(map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A new adapter is built on each successful load and replaces the previous one, so
            // repeated searches never append to old results.
            TransactionAdapter adapter = new TransactionAdapter(this, transactions);
            transactionListView.setAdapter(adapter);
        }
        // Attached after every response, so the empty view appears whenever the list ends up with
        // no rows, including a successful load that returned none.
        transactionListView.setEmptyView(emptyView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a_e_p_s_transaction_history);

        getSupportActionBar().setTitle(R.string.transaction_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        fromDateField = findViewById(R.id.txtFromDate);
        toDateField = findViewById(R.id.txtToDate);
        transactionIdField = findViewById(R.id.txtTransactionID);
        transactionListView = findViewById(R.id.lvTransactionList);
        searchButton = findViewById(R.id.btnSearch);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        // Runs only after every view field is bound, because loadTransactions hides the list and
        // reads the filter fields straight away.
        loadTransactions();

        ViewUtils.applyClickEffect(searchButton, fromDateField, toDateField);
    }

    /**
     * Reloads using whatever is currently in the two date fields and the transaction id field.
     */
    public void onSearchClick(View view) {
        loadTransactions();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
