/*
 * Shows wallet history rows for a date range typed as dd/MM/yyyy. onCreate binds the views, puts
 * today's date in both date fields and calls loadSummary; onSearchClick calls it again.
 * loadSummary converts the field text to yyyy-MM-dd, hides the list behind a shimmer and sends the
 * request. The reply arrives in onResult, which parses a JSON array into Wallet rows with
 * two-decimal amounts and hands them to WalletAdapter. The two date-picker handlers only rewrite
 * the field text, so a new range takes effect on the next loadSummary call.
 */
package com.fennotro.money_transfer.aeps;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.ViewUtils;
import app.core.WalletAdapter;


import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.data.Wallet;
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
import org.json.JSONException;
import org.json.JSONObject;
import app.core.ApiCall;
import app.util.InputUtils;

public class AEPSWalletSummary extends AppCompatActivity implements ApiResponseListener{

    /**
     * View references bound in onCreate; loadSummary and onResult use them, so they must be bound
     * before the first load.
     */
    public ListView summaryList;
    public EditText fromDateInput, toDateInput;
    public Button searchButton;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    /**
     * Hides the list and shows the shimmer placeholder. onResult swaps them back on every reply,
     * whatever its flag.
     */
    public final void loadSummary() {
        summaryList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        HashMap<String, String> data = new HashMap<>();
        // A blank or unparsable field leaves its date as an empty string, and the request is still
        // sent with that empty value.
        String fromDate = "", toDate = "";
        if (!InputUtils.textEquals(fromDateInput, "")) {
            try {
                // SimpleDateFormat is lenient by default, so an out-of-range day such as 32 rolls
                // into the next month instead of throwing.
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
                fromDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (!InputUtils.textEquals(toDateInput, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
                toDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Both keys are always present, each passed through AppUtils.encode, even when a date is
        // empty.
        data.put("from_date", app.core.AppUtils.encode(fromDate));
        data.put("to_date", app.core.AppUtils.encode(toDate));
        ApiCall apiRequest = new ApiCall(this, this, ApiUrls.AEPS_WALLET_SUMMARY, data, this, false);
        apiRequest.send();
    }

    /**
     * Opens a DatePickerDialog starting at the date already in fromDateInput, or at today when the
     * field is blank.
     */
    public void onFromDateClick(View view) {
        Calendar cal = Calendar.getInstance();
        if (!InputUtils.textEquals(fromDateInput, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
            } catch (ParseException e) {
                // The fallback date comes from InputUtils.handleParseError and is then passed to
                // cal.setTime.
                date = InputUtils.handleParseError(e);
            }
            cal.setTime(date);
        }
        final int mYear = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which matches the month index DatePickerDialog expects.
        final int mMonth = cal.get(Calendar.MONTH);
        final int mDay = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Date selectedDate;
                        try {
                            // monthOfYear is zero-based, so it is raised by one before building
                            // the string; day 7 with monthOfYear 0 gives "7/1/year", which parses
                            // as the 7th of January.
                            selectedDate = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth+"/"+(monthOfYear+1)+"/"+year);
                        } catch (ParseException e) {
                            selectedDate = InputUtils.handleParseError(e);
                        }
                        // Formatted with the same dd/MM/yyyy pattern that loadSummary parses, so
                        // the field round-trips.
                        String date = InputUtils.formatDate("dd/MM/yyyy", selectedDate);
                        fromDateInput.setText(date);
                    }
                }, mYear, mMonth, mDay);
        InputUtils.configureDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    /**
     * Mirrors onFromDateClick for toDateInput; neither handler checks that the from date comes
     * before the to date.
     */
    public void onToDateClick(View view) {
        Calendar cal = Calendar.getInstance();
        if (!InputUtils.textEquals(toDateInput, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
            } catch (ParseException e) {
                date = InputUtils.handleParseError(e);
            }
            cal.setTime(date);
        }
        final int mYear = cal.get(Calendar.YEAR);
        final int mMonth = cal.get(Calendar.MONTH);
        final int mDay = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Date selectedDate;
                        try {
                            selectedDate = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth+"/"+(monthOfYear+1)+"/"+year);
                        } catch (ParseException e) {
                            selectedDate = InputUtils.handleParseError(e);
                        }
                        String date = InputUtils.formatDate("dd/MM/yyyy", selectedDate);
                        toDateInput.setText(date);
                    }
                }, mYear, mMonth, mDay);
        InputUtils.configureDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    @Override
    public final void onResult(String result, boolean isError) {
        // The visibility is restored before the flag is checked, so the shimmer is cleared on
        // error replies too.
        summaryList.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        // Only a false isError fills the list.
        if (!isError) {
            // The list is rebuilt on each reply. If a JSONException stops the loop partway, the
            // rows parsed before it are still shown.
            ArrayList<Wallet> walletList = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // getString throws JSONException when created_at is missing, which abandons
                    // this row and all rows after it.
                    String createdAt = jsonObject.getString("created_at");

                    // Starts as the current time, so a created_at that doesn't match yyyy-MM-dd
                    // HH:mm:ss is displayed as now.
                    Date date = new Date();
                    try {
                        date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createdAt);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Uses the 12-hour hh with an AM/PM marker, so 13:05:00 is shown as 01:05:00
                    // PM.
                    createdAt = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date);

                    BigDecimal credit_amount;

                    try {
                        // A missing or non-numeric amount becomes zero instead of dropping the
                        // row; the same holds for debit_amount and balance below.
                        credit_amount = new BigDecimal(jsonObject.getString("credit_amount"));
                    } catch (Exception e) {
                        credit_amount = BigDecimal.ZERO;
                    }

                    BigDecimal debit_amount;

                    try {
                        debit_amount = new BigDecimal(jsonObject.getString("debit_amount"));
                    } catch (Exception e) {
                        debit_amount = BigDecimal.ZERO;
                    }

                    BigDecimal balanace;

                    try {
                        balanace = new BigDecimal(jsonObject.getString("balance"));
                    } catch (Exception e) {
                        balanace = BigDecimal.ZERO;
                    }

                    String transactionType = jsonObject.getString("transaction_type");

                    // Each amount is rounded to two places HALF_UP, so 10.125 becomes 10.13 and
                    // 10.124 becomes 10.12.
                    Wallet wallet = new Wallet(createdAt, credit_amount.setScale(2, RoundingMode.HALF_UP), debit_amount.setScale(2, RoundingMode.HALF_UP), balanace.setScale(2, RoundingMode.HALF_UP), "", transactionType);
                    walletList.add(wallet);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The adapter is replaced only on a successful reply; after an error, the rows from
            // the previous load stay in the list.
            WalletAdapter adapter = new WalletAdapter(this, walletList);
            summaryList.setAdapter(adapter);
        }
        // Set after each reply, so the empty layout appears whenever the adapter has no rows or
        // none was ever set.
        summaryList.setEmptyView(emptyView);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are bound before loadSummary runs, because loadSummary and onResult use them.
        setContentView(R.layout.activity_a_e_p_s_wallet_summary);

        getSupportActionBar().setTitle(R.string.wallet_summary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        summaryList = findViewById(R.id.lvWalletSummary);
        fromDateInput = findViewById(R.id.txtFromDate);
        toDateInput = findViewById(R.id.txtToDate);
        searchButton = findViewById(R.id.btnSearch);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        // Both fields default to today, so the first load covers a single day.
        String date = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        fromDateInput.setText(date);
        toDateInput.setText(date);

        loadSummary();

        ViewUtils.applyClickEffect(fromDateInput, toDateInput, searchButton);
    }

    /**
     * Reloads using whatever text the two date fields hold right now.
     */
    public void onSearchClick(View view) {
        loadSummary();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
