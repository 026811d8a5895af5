/*
 * Shows a report of offline bank transfers, optionally filtered by a from and to date.
 * loadTransactions hides the list behind a shimmer placeholder, converts the dd/MM/yyyy date
 * fields to yyyy-MM-dd and posts them. onResult shows the list again, turns each transfer in the
 * JSON array into a map and binds the maps to TransactionAdapter, which draws one row per
 * transfer. The date fields are filled through date pickers that open on the date already entered.
 * The report loads once at creation and again on each Search tap.
 */
package com.fennotro.money_transfer.aeps.eko;


import android.app.DatePickerDialog;
import android.content.Context;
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
import app.core.TransactionStatus;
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

public class EkoOfflineBankTransferReport extends AppCompatActivity implements ApiResponseListener {

    public static final int DEFAULT_STATE = 0;
    public ShimmerFrameLayout shimmerLayout;
    public Button searchButton;
    public ListView transactionList;
    public RelativeLayout emptyView;
    public EditText fromDateInput, toDateInput;

    @Override
    public void onResult(String response, boolean hasError) {
        // The list replaces the shimmer placeholder on every reply, a request error included.
        transactionList.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        // On a request error the adapter is not replaced, so any rows from an earlier load stay
        // visible.
        if (!hasError) {
            ArrayList<HashMap<String, String>> transactions = new ArrayList<>();

            try {
                JSONArray transfers = new JSONArray(response);
                for (int i = 0; i < transfers.length(); i++) {
                    JSONObject transfer = transfers.getJSONObject(i);
                    String amount = transfer.getString("amount");
                    String status = transfer.getString("status");
                    String transactionId = transfer.getString("txn_id");
                    String timeStamp = transfer.getString("created_at");
                    String accountNumber = transfer.getString("account_number");
                    String ifsc = transfer.getString("ifsc");
                    String accountHolderName = transfer.getString("ac_holder_name");
                    String bankName = transfer.getString("name");
                    // The map is built with double-brace initialization, an anonymous HashMap
                    // subclass, and uses the same keys as the JSON so that getView can read them
                    // back unchanged.
                    HashMap<String, String> transaction = new HashMap<String, String>() {{
                        put("amount", amount);
                        put("status", status);
                        put("txn_id", transactionId);
                        put("created_at", timeStamp);
                        put("account_number", accountNumber);
                        put("ifsc", ifsc);
                        put("ac_holder_name", accountHolderName);
                        put("name", bankName);
                    }};
                    transactions.add(transaction);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            TransactionAdapter adapter = new TransactionAdapter(EkoOfflineBankTransferReport.this, transactions);
            transactionList.setAdapter(adapter);
        }
        // ListView shows this empty view whenever it has no adapter or its adapter has no rows, so
        // an error on the first load also shows it.
        transactionList.setEmptyView(emptyView);
    }

    public void onFromDateClick(View view) {
        // Calendar
        Calendar mcurrentDate = Calendar.getInstance();
        // The picker opens on the date already in the field, or on today when the field is empty.
        if (!InputUtils.textEquals(fromDateInput, "")) {
            // EditText has value
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
            } catch (ParseException e) {
                date = InputUtils.handleParseError(e);
            }
            // mcurrentDate takes whatever date handleParseError returned when the field text did
            // not parse.
            mcurrentDate.setTime(date);
        }
        int mYear = mcurrentDate.get(Calendar.YEAR);
        int mMonth = mcurrentDate.get(Calendar.MONTH);
        int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

        // DatePicker
        DatePickerDialog mDatePicker = new DatePickerDialog(EkoOfflineBankTransferReport.this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
                Date date;
                try {
                    // The picker's month is zero-based, so it is incremented: selectedMonth 2
                    // becomes month 3. The unpadded day and month still parse with the dd/MM/yyyy
                    // pattern.
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(selectedDay + "/" + (selectedMonth + 1) + "/" + selectedYear);
                } catch (ParseException e) {
                    date = InputUtils.handleParseError(e);
                }
                // The parsed date is written back through InputUtils.formatDate with the same
                // pattern, so the field holds the text loadTransactions parses.
                String dob = InputUtils.formatDate("dd/MM/yyyy", date);
                fromDateInput.setText(dob);
            }
        }, mYear, mMonth, mDay);
        InputUtils.configureDatePicker(mDatePicker.getDatePicker(), mDatePicker);
    }

    /**
     * Same flow as onFromDateClick, but it reads and writes the to-date field.
     */
    public void onToDateClick(View view) {
        // Calendar
        Calendar mcurrentDate = Calendar.getInstance();
        if (!InputUtils.textEquals(toDateInput, "")) {
            // EditText has value
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
            } catch (ParseException e) {
                date = InputUtils.handleParseError(e);
            }
            mcurrentDate.setTime(date);
        }
        int mYear = mcurrentDate.get(Calendar.YEAR);
        int mMonth = mcurrentDate.get(Calendar.MONTH);
        int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

        // DatePicker
        DatePickerDialog mDatePicker = new DatePickerDialog(EkoOfflineBankTransferReport.this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
                Date date;
                try {
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(selectedDay + "/" + (selectedMonth + 1) + "/" + selectedYear);
                } catch (ParseException e) {
                    date = InputUtils.handleParseError(e);
                }
                String dob = InputUtils.formatDate("dd/MM/yyyy", date);
                toDateInput.setText(dob);
            }
        }, mYear, mMonth, mDay);
        InputUtils.configureDatePicker(mDatePicker.getDatePicker(), mDatePicker);
    }

    /**
     * Search reloads with whatever dates are currently in the two fields.
     */
    public void onSearchClick(View view) {
        loadTransactions();
    }

    @Override
    public void onCreate(Bundle transactionData) {
        super.onCreate(transactionData);

        setContentView(R.layout.activity_eko_offline_bank_transfer_report);

        getSupportActionBar().setTitle(R.string.offline_bank_transfer_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        fromDateInput = findViewById(R.id.txtFromDate);
        toDateInput = findViewById(R.id.txtToDate);
        transactionList = findViewById(R.id.lvTransactionList);
        searchButton = findViewById(R.id.btnSearch);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        // The first load runs before any date is picked, so both dates are sent as empty strings.
        loadTransactions();

        ViewUtils.applyClickEffect(searchButton, fromDateInput, toDateInput);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * A field that is empty or does not parse as dd/MM/yyyy is sent as an empty string. Text like
     * 07/03/YYYY is sent as YYYY-03-07.
     */
    public void loadTransactions() {
        transactionList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        HashMap<String, String> postData = new HashMap<>();
        String fromDate = "";
        if (!InputUtils.textEquals(fromDateInput, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
                fromDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        String toDate = "";
        if (!InputUtils.textEquals(toDateInput, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
                toDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Both dates are always present in the request, as empty strings when not set.
        postData.put("from_date", AppUtils.encode(fromDate));
        postData.put("to_date", AppUtils.encode(toDate));

        ApiCall apiCall = new ApiCall(EkoOfflineBankTransferReport.this, EkoOfflineBankTransferReport.this, ApiUrls.OFFLINE_BANK_TRANSFER_REPORT, postData, this, true);
        apiCall.send();
    }

    /**
     * Holds the list of transfer maps built in onResult and draws one row per map. As an
     * ApiResponseListener, its onResult shows the server message from any reply it is given and
     * reloads the whole report.
     */
    public final class TransactionAdapter extends ArrayAdapter<HashMap<String, String>> implements ApiResponseListener {
        public Context context;
        public int layoutResId;
        public ArrayList<HashMap<String, String>> items;

        public TransactionAdapter(Context context, ArrayList<HashMap<String, String>> items) {
            super(context, R.layout.offline_transfer_view, items);

            this.context = context;
            this.layoutResId = R.layout.offline_transfer_view;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, so each row is
            // built from scratch.
            LayoutInflater inflater = LayoutInflater.from(context);
            View transactionView = inflater.inflate(layoutResId, null);

            TextView tvAmount = transactionView.findViewById(R.id.tvAmount);
            TextView tvStatus = transactionView.findViewById(R.id.tvStatus);
            TextView tvBankName = transactionView.findViewById(R.id.tvName);
            TextView tvBeneficiaryBankName = transactionView.findViewById(R.id.tvBankName);
            TextView tvAccountNumber = transactionView.findViewById(R.id.tvAccountNumber);
            TextView tvIfscCode = transactionView.findViewById(R.id.tvIFSCCode);

            TextView tvTransactionID = transactionView.findViewById(R.id.tvTransactionID);
            TextView tvDate = transactionView.findViewById(R.id.tvDate);

            final HashMap<String, String> item = items.get(position);
            final String amount = item.get("amount");
            final String status = item.get("status");
            final String transactionId = item.get("txn_id");
            final String timeStamp = item.get("created_at");
            final String accountNumber = item.get("account_number");
            final String ifsc = item.get("ifsc");
            final String accountHolderName = item.get("ac_holder_name");
            final String bankName = item.get("name");

            tvAmount.setText(amount);
            // Status is compared with the TransactionStatus constants' toString values. A status
            // matching none of the four keeps the row layout's default text and colour.
            if (status.equals(TransactionStatus.APPROVED.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.green));
                tvStatus.setText(R.string.approved);
            } else if (status.equals(TransactionStatus.REJECTED.toString())) {
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.rejected);
            } else if (status.equals(TransactionStatus.PROCESSING.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                tvStatus.setText(R.string.processing);
            } else if (status.equals(TransactionStatus.FAILED.toString())) {
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.failed);
            }
            tvTransactionID.setText("Tx. ID " + transactionId);

            // If the timestamp does not parse, the row shows the current time instead.
            Date date = new Date();
            try {
                date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(timeStamp);
            } catch (ParseException parseException) {
                parseException.printStackTrace();
            }
            // Shown on a 12-hour clock with an AM/PM marker, so a server time of 14:05:09 appears
            // as 02:05:09 PM in an English locale.
            tvDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date));
            tvAccountNumber.setText(accountNumber);
            tvIfscCode.setText(ifsc);
            // The view with id tvName receives the account holder name, and tvBankName receives
            // the bank name.
            tvBankName.setText(accountHolderName);
            tvBeneficiaryBankName.setText(bankName);

            return transactionView;
        }

        @Override
        public void onResult(String response, boolean hasError) {
            // The message is shown and the report reloaded whatever the reply's status value is;
            // the status is read but does not change the outcome.
            if (!hasError) {
                try {
                    JSONObject json = new JSONObject(response);
                    String status = json.getString("status");
                    String message = json.getString("message");
                    AppUtils.showMessage(context, message);
                    loadTransactions();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
