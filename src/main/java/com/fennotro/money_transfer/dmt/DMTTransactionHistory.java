/*
 * Lists money-transfer transactions, optionally filtered by a from date, a to date and a
 * transaction id, with a shimmer placeholder shown while the request is in flight.
 * fetchTransactions runs once on creation and again on every search click. It converts the
 * dd/MM/yyyy field text to yyyy-MM-dd and posts the filters through ApiCall. onResult turns the
 * JSON array reply into one string map per transaction and hands the list to TransactionAdapter.
 * The date fields open pickers seeded from their current text, and tapping a row opens the details
 * screen with that row's map.
 */
package com.fennotro.money_transfer.dmt;


import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.TransactionStatus2;
import app.core.ViewUtils;


import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.shreerecharge.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.InputUtils;

public class DMTTransactionHistory extends AppCompatActivity implements ApiResponseListener {

    public EditText fromDateInput, toDateInput, transactionIdInput;
    public Button searchButton;
    public ListView transactionListView;
    public RelativeLayout emptyView;

    public ShimmerFrameLayout shimmerLayout;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_m_t_transaction_history);
        getSupportActionBar().setTitle(R.string.transaction_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        fromDateInput = findViewById(R.id.txtFromDate);
        toDateInput = findViewById(R.id.txtToDate);
        transactionIdInput = findViewById(R.id.txtTransactionID);
        transactionListView = findViewById(R.id.lvTransactionList);
        searchButton = findViewById(R.id.btnSearch);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        // On first load the fields are empty, so all three filters go out as encoded empty
        // strings.
        fetchTransactions();

        ViewUtils.applyClickEffect(searchButton, fromDateInput, toDateInput);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Each call hides the list and shows the shimmer; onResult reverses this when the reply
     * arrives.
     */
    public final void fetchTransactions() {

        /// Show Shimmer layout
        transactionListView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        HashMap<String, String> postData = new HashMap<>();
        SimpleDateFormat provided_format, supported_format;
        Date date = null;
        // A filter stays "" when its field is empty or does not parse, so "31-12-2024" is sent as
        // no filter at all. "05/03/2024" becomes "2024-03-05". A default SimpleDateFormat is
        // lenient, so "32/01/2024" rolls over and is sent as "2024-02-01".
        String from_date = "", to_date = "";
        if (!InputUtils.textEquals(fromDateInput, "")) {
            provided_format = new SimpleDateFormat("dd/MM/yyyy");
            try {
                date = provided_format.parse(fromDateInput.getText().toString().trim());
                supported_format = new SimpleDateFormat("yyyy-MM-dd");
                from_date = supported_format.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (!InputUtils.textEquals(toDateInput, "")) {
            provided_format = new SimpleDateFormat("dd/MM/yyyy");
            try {
                date = provided_format.parse(toDateInput.getText().toString().trim());
                supported_format = new SimpleDateFormat("yyyy-MM-dd");
                to_date = supported_format.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        postData.put("from_date", AppUtils.encode(from_date));
        postData.put("to_date", AppUtils.encode(to_date));
        // The transaction id is only trimmed and encoded, with no format check.
        postData.put("transaction_id", AppUtils.encode(transactionIdInput.getText().toString().trim()));

        ApiCall apiCall = new ApiCall(this, this, ApiUrls.DMT_TRANSACTION_HISTORY, postData, this, false);
        apiCall.send();
    }

    @Override
    public final void onResult(String result, boolean isConnectionError) {

        // The shimmer is hidden and the list shown on every reply, a connection error included.
        /// Hide Shimmer layout
        transactionListView.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        // On a connection error no new adapter is set, so whatever list was shown before stays
        // visible.
        if (!isConnectionError) {
            String sender, account_number, amount, gst, ccf, tds, status, reference_number, transaction_id, description, banking_name, created_at, name, operator_name;
            // A fresh list is built for every reply, so earlier results are replaced rather than
            // appended to.
            ArrayList<HashMap<String, String>> transactionList = new ArrayList<>();

            // A reply that is not a JSON array throws before the loop and leaves the list empty. A
            // missing key in any element aborts the loop there: rows parsed before it are still
            // shown and later ones are dropped.
            try {
                JSONArray jsonArray = new JSONArray(result);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    // All fourteen keys read below must be present in every element, or getString
                    // throws.
                    sender = jsonObject.getString("sender");
                    account_number = jsonObject.getString("account_number");
                    amount = jsonObject.getString("amount");
                    gst = jsonObject.getString("gst");
                    status = jsonObject.getString("status");
                    reference_number = jsonObject.getString("ref_no");
                    transaction_id = jsonObject.getString("txn_id");
                    description = jsonObject.getString("description");
                    banking_name = jsonObject.getString("banking_name");
                    created_at = jsonObject.getString("created_at");
                    operator_name = jsonObject.getString("operator_name");
                    ccf = jsonObject.getString("ccf");
                    tds = jsonObject.getString("tds");
                    name = jsonObject.getString("name");

                    // The map keys repeat the JSON keys, and the whole map is later passed to the
                    // details screen, so these key names are shared with that screen.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("sender", sender);
                    map.put("account_number", account_number);
                    map.put("amount", amount);
                    map.put("ccf", ccf);
                    map.put("gst", gst);
                    map.put("tds", tds);
                    map.put("status", status);
                    map.put("ref_no", reference_number);
                    map.put("txn_id", transaction_id);
                    map.put("description", description);
                    map.put("banking_name", banking_name);
                    map.put("created_at", created_at);
                    map.put("name", name);
                    map.put("operator_name", operator_name);

                    transactionList.add(map);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            TransactionAdapter transactionAdapter = new TransactionAdapter(this, transactionList);
            transactionListView.setAdapter(transactionAdapter);

        }
        // Set after the adapter, so an empty list (no rows, or a parse failure on the first
        // element) shows emptyView instead.
        transactionListView.setEmptyView(emptyView);
    }

    /**
     * The picker starts at today unless the field holds text. In that case it starts at the parsed
     * date, or at whatever InputUtils.handleParseError returns when parsing fails.
     */
    public void onFromDateClick(View view) {
        Calendar mcurrentDate = Calendar.getInstance();
        Date d;
        if (!InputUtils.textEquals(fromDateInput, "")) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            try {
                d = sdf.parse(fromDateInput.getText().toString().trim());
            } catch (ParseException e) {
                d = InputUtils.handleParseError(e);
            }
            mcurrentDate.setTime(d);
        }
        int mYear = mcurrentDate.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which matches the month argument DatePickerDialog expects,
        // so no adjustment is needed here.
        int mMonth = mcurrentDate.get(Calendar.MONTH);
        int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog.OnDateSetListener datelistener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
                Date date;
                SimpleDateFormat eventDateFormat = new SimpleDateFormat("dd/MM/yyyy");

                try {
                    // The picker's month is zero-based, hence the +1: 5 March 2024 arrives as
                    // (2024, 2, 5) and is built as "5/3/2024". Parsing that into a Date lets
                    // formatDate re-emit it in the dd/MM/yyyy pattern that fetchTransactions later
                    // parses.
                    date = eventDateFormat.parse(selectedDay + "/" + (selectedMonth + 1) + "/" + selectedYear);
                } catch (ParseException e) {
                    date = InputUtils.handleParseError(e);
                }

                String selectedDate = InputUtils.formatDate("dd/MM/yyyy", date);
                fromDateInput.setText(selectedDate);
            }
        };

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, datelistener, mYear, mMonth, mDay);

        DatePicker datePicker = datePickerDialog.getDatePicker();
        // This method does not call show() itself; the dialog and its picker are handed to
        // InputUtils.configureDatePicker.
        InputUtils.configureDatePicker(datePicker, datePickerDialog);
    }

    /**
     * Mirrors onFromDateClick but reads from and writes to the to-date field.
     */
    public void onToDateClick(View view) {
        Calendar mcurrentDate = Calendar.getInstance();
        Date d;
        if (!InputUtils.textEquals(toDateInput, "")) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            try {
                d = sdf.parse(toDateInput.getText().toString().trim());
            } catch (ParseException e) {
                d = InputUtils.handleParseError(e);
            }
            mcurrentDate.setTime(d);
        }
        int mYear = mcurrentDate.get(Calendar.YEAR);
        int mMonth = mcurrentDate.get(Calendar.MONTH);
        int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog.OnDateSetListener datelistener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
                Date date;
                SimpleDateFormat eventDateFormat = new SimpleDateFormat("dd/MM/yyyy");

                try {
                    date = eventDateFormat.parse(selectedDay + "/" + (selectedMonth + 1) + "/" + selectedYear);
                } catch (ParseException e) {
                    date = InputUtils.handleParseError(e);
                }

                String selectedDate = InputUtils.formatDate("dd/MM/yyyy", date);
                toDateInput.setText(selectedDate);
            }
        };

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, datelistener, mYear, mMonth, mDay);

        DatePicker datePicker = datePickerDialog.getDatePicker();
        InputUtils.configureDatePicker(datePicker, datePickerDialog);
    }

    /**
     * Renders each transaction map as one row and opens its details on tap; items is the same list
     * handed to the ArrayAdapter superclass.
     */
    public final class TransactionAdapter extends ArrayAdapter<HashMap<String, String>> {

        public Context context;
        public int layoutResId;
        public ArrayList<HashMap<String, String>> items;

        public TransactionAdapter(Context context, ArrayList<HashMap<String, String>> items) {
            super(context, R.layout.dmt_transaction_view, items);
            this.context = context;
            this.layoutResId = R.layout.dmt_transaction_view;
            this.items = items;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated for every position; convertView is not reused.
            final View v = LayoutInflater.from(context).inflate(layoutResId, null);

            TextView transactionStatus = v.findViewById(R.id.tvStatus);
            TextView amountText = v.findViewById(R.id.tvAmount);
            TextView sender = v.findViewById(R.id.tvSender);
            TextView bankingName = v.findViewById(R.id.tvReceiver);
            TextView txnId = v.findViewById(R.id.tvTransactionID);
            TextView createdAt = v.findViewById(R.id.tvDate);
            TextView operatorName = v.findViewById(R.id.tvOperator);

            final HashMap<String, String> filteredTransaction = items.get(position);
            final String amount = filteredTransaction.get("amount");
            final String status = filteredTransaction.get("status");
            String senderName = filteredTransaction.get("sender");
            String bankingNameString = filteredTransaction.get("banking_name");
            String transactionId = filteredTransaction.get("txn_id");
            String createdDate = filteredTransaction.get("created_at");
            String operator = filteredTransaction.get("operator_name");

            amountText.setText(amount);
            operatorName.setText(operator);

            // Set the status text and text color
            if (status.equals(TransactionStatus2.SUCCESS.toString())) {
                InputUtils.setTextColorRes(context, R.color.green, transactionStatus);
                transactionStatus.setText(R.string.success);
            } else if (status.equals(TransactionStatus2.FAILED.toString())) {
                InputUtils.setTextColorRes(context, android.R.color.holo_red_dark, transactionStatus);
                transactionStatus.setText(R.string.failed);
            } else if (status.equals(TransactionStatus2.PENDING.toString())) {
                InputUtils.setTextColorRes(context, R.color.yellow, transactionStatus);
                transactionStatus.setText(R.string.pending);
            } else if (status.equals(TransactionStatus2.REFUND.toString())) {
                InputUtils.setTextColorRes(context, R.color.blue, transactionStatus);
                transactionStatus.setText(R.string.refund);
            } else if (status.equals(TransactionStatus2.REQUEST.toString())) {
                transactionStatus.setTextColor(getResources().getColor(R.color.gray));
                transactionStatus.setText(R.string.request);
            }

            sender.setText(senderName);
            bankingName.setText(bankingNameString);
            // The shown id gets a "Tx. ID " prefix; the map passed to the details screen keeps the
            // bare value.
            txnId.setText("Tx. ID " + transactionId);
            // Starts as the current time, so a created_at value that does not match "yyyy-MM-dd
            // HH:mm:ss" shows as now. "2024-03-05 14:07:09" shows as "05/03/2024 02:07:09 PM",
            // with the AM/PM marker following the default locale.
            Date system_date = new Date();
            try {
                system_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createdDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String createdDateFormatted = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(system_date);
            createdAt.setText(createdDateFormatted);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, DMTTransactionHistoryDetails.class);
                    // HashMap is Serializable, so the row's full map of fourteen fields travels as
                    // the "Transaction" extra.
                    intent.putExtra("Transaction", filteredTransaction);
                    startActivity(intent);
                }
            });

            ViewUtils.applyClickEffect(v);

            return v;
        }
    }
    /**
     * Re-runs the fetch with the current field values, showing the shimmer again until the reply
     * arrives.
     */
    public void onSearchClick(View view) {
        fetchTransactions();
    }
}
