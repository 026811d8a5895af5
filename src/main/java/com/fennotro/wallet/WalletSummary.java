/*
 * Shows a wallet ledger with the current balance above it. onCreate sends one summary request with
 * no date parameters and one balance request. The search button sends the summary request again
 * with the dates typed into the two fields. Both summary requests report back through onResult,
 * which turns the JSON array into Wallet rows for the list. The balance request reports through
 * onMessage, which writes the text into the balance view. The date pickers only fill the text
 * fields in dd/MM/yyyy, and onSearchClick later reads those fields and converts them to yyyy-MM-dd
 * for the request.
 */
package com.fennotro.wallet;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;


import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.MessageListener;
import app.core.ViewUtils;
import app.core.WalletAdapter;


import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.data.Wallet;
import com.fennotro.shreerecharge.R;

import listener.MemberTransactionQueryListener;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.request.WalletBalanceRequest;
import app.util.InputUtils;

public class WalletSummary extends AppCompatActivity implements ApiResponseListener, MessageListener {

    /**
     * Views are bound once in onCreate and then shared by onResult, onMessage and the click
     * handlers.
     */
    public TextView balanceView;
    public EditText fromDateInput, toDateInput;
    public Button searchButton;
    public ListView summaryList;
    public ShimmerFrameLayout shimmerLayout;
    public RelativeLayout emptyView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_summary);
        getSupportActionBar().setTitle(R.string.wallet_summary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        balanceView = findViewById(R.id.tvWalletBalance);
        fromDateInput = findViewById(R.id.txtFromDate);
        toDateInput = findViewById(R.id.txtToDate);
        searchButton = findViewById(R.id.btnSearch);
        summaryList = findViewById(R.id.lvWalletSummary);
        shimmerLayout = findViewById(R.id.shimmer_layout);
        emptyView = findViewById(R.id.empty_view);

        // The params are left empty, so the first load sends no date range, unlike onSearchClick,
        // which always sends both keys.
        HashMap<String, String> params = new HashMap<>();
        // The shimmer placeholder stands in for the list until onResult swaps the two views back.
        summaryList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        // The activity is passed as context and as listener, so the reply arrives in onResult. The
        // last flag is false here but true in the search request.
        ApiCall getWalletSummary = new ApiCall(this, this, ApiUrls.WALLET_SUMMARY, params, this, false);
        getWalletSummary.send();

        ViewUtils.applyClickEffect(fromDateInput, toDateInput, searchButton);

        // Loads the current balance, delivered to onMessage
        new WalletBalanceRequest(this, this, this, Boolean.FALSE, 4).send();
    }

    @Override
    public final void onResult(String result, boolean error) {
        // The views are swapped on every result; the adapter is replaced only on success.
        summaryList.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        // On error the previous adapter and its rows are kept, and only the empty view is rebound
        // below.
        if (!error) {
            ArrayList<Wallet> wallets = new ArrayList<>();
            try {
                // A JSONException anywhere, such as a missing remark or transaction_type, ends the
                // loop. Rows parsed before it are still shown.
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    BigDecimal creditAmount = null, debitAmount = null, balance = null;

                    String created_at = jsonObject.getString("created_at"), transactionDate;
                    // Defaults to the current time, so a created_at that fails to parse still
                    // produces a row, stamped with the moment of parsing.
                    Date temp_date = new Date();
                    try {
                        temp_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(created_at);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Turns the 24-hour server time into a 12-hour display with AM/PM and the day
                    // first, e.g. 14:05:09 becomes 02:05:09 PM.
                    transactionDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(temp_date);

                    // A missing key or non-numeric text lands in the catch and becomes zero, so
                    // every amount is non-null before setScale is called below.
                    try {
                        creditAmount = new BigDecimal(jsonObject.getString("credit_amount"));
                    } catch (Exception e) {
                        creditAmount = BigDecimal.ZERO;
                    }
                    try {
                        debitAmount = new BigDecimal(jsonObject.getString("debit_amount"));
                    } catch (Exception e) {
                        debitAmount = BigDecimal.ZERO;
                    }
                    try {
                        balance = new BigDecimal(jsonObject.getString("wallet_balance"));
                    } catch (Exception e) {
                        balance = BigDecimal.ZERO;
                    }
                    String narration = jsonObject.getString("remark");
                    String transaction_type = jsonObject.getString("transaction_type");
                    String number = null;
                    // The literal text "null" counts as absent, so number stays null for both a
                    // missing key and a JSON null.
                    if (jsonObject.has("number") && !jsonObject.getString("number").equals("null")) {
                        number = jsonObject.getString("number");
                    }

                    // Each amount is rounded half-up to two decimals: 12.345 becomes 12.35 and 5
                    // becomes 5.00.
                    Wallet wallet = new Wallet(transactionDate, creditAmount.setScale(2, RoundingMode.HALF_UP), debitAmount.setScale(2, RoundingMode.HALF_UP), balance.setScale(2, RoundingMode.HALF_UP), narration, transaction_type, number);
                    wallets.add(wallet);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A new adapter replaces the old one outright, so search results never mix with
            // earlier rows.
            WalletAdapter adapter = new WalletAdapter(this, wallets);
            summaryList.setAdapter(adapter);
            // The item listener is attached again with each new list and receives this activity.
            summaryList.setOnItemClickListener(new MemberTransactionQueryListener(this));
        }
        // This runs on every result, so the list falls back to emptyView whenever its adapter has
        // no rows or none was ever set, as after a failed first load.
        summaryList.setEmptyView(emptyView);
    }

    @Override
    public final void onMessage(String message) {
        balanceView.setText(message);
    }

    public void onFromDateClick(View view) {
        // The picker opens on today unless the field already holds a date. Text that cannot be
        // parsed opens on whatever date InputUtils.handleParseError returns.
        Calendar c = Calendar.getInstance();
        if (!InputUtils.textEquals(fromDateInput, "")) {
            try {
                c.setTime(new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim()));
            } catch (ParseException e) {
                c.setTime(InputUtils.handleParseError(e));
            }
        }

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // DatePicker months are zero-based, hence monthOfYear + 1. The string is parsed and
        // formatted again so that day and month get two digits, e.g. day 5 with monthOfYear 0
        // becomes 05/01.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (DatePicker view1, int year1, int monthOfYear, int dayOfMonth) -> {
            Date selectedDate;
            try {
                selectedDate = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year1);
            } catch (ParseException e) {
                selectedDate = InputUtils.handleParseError(e);
            }
            String date = InputUtils.formatDate("dd/MM/yyyy", selectedDate);
            fromDateInput.setText(date);
        }, year, month, day);

        // No show() call is made here; the dialog and its picker are passed to
        // InputUtils.configureDatePicker.
        InputUtils.configureDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    /**
     * Works the same way as onFromDateClick but reads and writes toDateInput.
     */
    public void onToDateClick(View view) {
        Calendar c = Calendar.getInstance();
        if (!InputUtils.textEquals(toDateInput, "")) {
            try {
                c.setTime(new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim()));
            } catch (ParseException e) {
                c.setTime(InputUtils.handleParseError(e));
            }
        }

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (DatePicker view12, int year1, int monthOfYear, int dayOfMonth) -> {
            Date selectedDate;
            try {
                selectedDate = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year1);
            } catch (ParseException e) {
                selectedDate = InputUtils.handleParseError(e);
            }
            String date = InputUtils.formatDate("dd/MM/yyyy", selectedDate);
            toDateInput.setText(date);
        }, year, month, day);

        InputUtils.configureDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    public void onSearchClick(View view) {
        HashMap<String, String> params = new HashMap<>();
        // Empty strings are the defaults, so an empty or unparsable field is still sent, as an
        // empty from_date or to_date.
        String fromDate = "", toDate = "";
        if (!InputUtils.textEquals(fromDateInput, "")) {
            try {
                String inDate = fromDateInput.getText().toString().trim();
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(inDate);
                // Converts the display format to the request format, e.g. 05/01 in dd/MM/yyyy
                // becomes yyyy-01-05 with the same year.
                String outDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
                fromDate = outDate;
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
        }
        if (!InputUtils.textEquals(toDateInput, "")) {
            try {
                String inDate = toDateInput.getText().toString().trim();
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(inDate);
                String outDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
                toDate = outDate;
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
        }

        // Both keys are always put, even when empty, and each value goes through AppUtils.encode
        // first.
        params.put("from_date", AppUtils.encode(fromDate));
        params.put("to_date", AppUtils.encode(toDate));
        // Unlike the first load, this does not show the shimmer. The reply still goes to onResult,
        // which replaces the list.
        ApiCall getSummary = new ApiCall(this, this, ApiUrls.WALLET_SUMMARY, params, this, true);
        getSummary.send();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation acts like the back button, and then the default handling runs.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
