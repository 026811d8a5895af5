/*
 * Lists wallet ledger entries between two dates typed as dd/MM/yyyy. Both date fields start at
 * today, and the first load runs from onCreate. The search button or a date picked in a dialog
 * leads to loadWalletSummary. That method converts the dates to the server's format, hides the
 * list behind a shimmer and sends the request. onResult turns the returned JSON array into Wallet
 * rows with formatted dates and two-decimal amounts, and it shows the list again on every reply.
 */
package com.fennotro.money_transfer.dmt;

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
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.InputUtils;

public class DMTWalletSummary extends AppCompatActivity implements ApiResponseListener {

    public ListView transactionList;
    public EditText fromDateInput, toDateInput;
    public Button searchButton;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    public void onSearchClick(View view) {
        // Search sends whatever the two fields currently hold, including a blank field.
        loadWalletSummary();
    }

    public void onFromDateClick(View view) {
        final Calendar currentDate = Calendar.getInstance();
        // The picker opens on the date already in the field, or on today if the field is blank. If
        // parsing fails, the calendar is set to whatever handleParseError returns.
        if (!InputUtils.textEquals(fromDateInput, "")) {
            Date fromDate;
            try {
                fromDate = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
            } catch (ParseException e) {
                fromDate = InputUtils.handleParseError(e);
            }
            currentDate.setTime(fromDate);
        }
        int year = currentDate.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which is the same month numbering DatePickerDialog takes,
        // so the two line up without adjusting.
        int month = currentDate.get(Calendar.MONTH);
        int day = currentDate.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Date date;
                try {
                    // The picker's month is zero-based, hence month+1. Day 5 with month index 0
                    // becomes "5/1/" followed by the year. The dd/MM pattern parses that, and
                    // formatting it again pads it to "05/01/".
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (month+1) + "/" + year);
                } catch (ParseException e) {
                    date = InputUtils.handleParseError(e);
                }
                String fromDate = InputUtils.formatDate("dd/MM/yyyy", date);
                fromDateInput.setText(fromDate);
            }
        }, year, month, day);
        InputUtils.configureDatePicker(fromDatePickerDialog.getDatePicker(), fromDatePickerDialog);
    }

    public void onToDateClick(View view) {
        final Calendar currentDate = Calendar.getInstance();

        // The to-date picker follows the same rules as the from-date picker, but reads and writes
        // the to-date field.
        if (!InputUtils.textEquals(toDateInput, "")) {
            Date toDate;
            try {
                toDate = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
            } catch (ParseException e) {
                toDate = InputUtils.handleParseError(e);
            }
            currentDate.setTime(toDate);
        }

        int year = currentDate.get(Calendar.YEAR);
        int month = currentDate.get(Calendar.MONTH);
        int day = currentDate.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Date dates;
                try {
                    dates = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (month+1) + "/" + year);
                } catch (ParseException e) {
                    dates = InputUtils.handleParseError(e);
                }
                String todate = InputUtils.formatDate("dd/MM/yyyy", dates);
                toDateInput.setText(todate);
            }
        }, year, month, day);
        InputUtils.configureDatePicker(fromDatePickerDialog.getDatePicker(), fromDatePickerDialog);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_m_t_wallet_summary);
        getSupportActionBar().setTitle(R.string.wallet_summary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        transactionList = findViewById(R.id.lvWalletSummary);
        fromDateInput = findViewById(R.id.txtFromDate);
        toDateInput = findViewById(R.id.txtToDate);
        searchButton = findViewById(R.id.btnSearch);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        // Both fields default to today's date, so the first load shows only today's entries.
        fromDateInput.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        toDateInput.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        loadWalletSummary();
        ViewUtils.applyClickEffect(fromDateInput, toDateInput, searchButton);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation behaves like the Back button and closes this screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public final void loadWalletSummary() {
        // The list stays hidden behind the shimmer until onResult runs for this request.
        transactionList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        String fromDateString = "", toDateString = "";
        HashMap<String, String> map = new HashMap<>();
        SimpleDateFormat sdf;
        // the server expects the dates as yyyy-MM-dd
        if (!InputUtils.textEquals(fromDateInput, "")) {
            // If a field fails to parse, its string stays blank and the request still goes out.
            // For example, day 9 and month 3 are sent as the year followed by -03-09.
            try {
                sdf = new SimpleDateFormat("dd/MM/yyyy");
                Date date = sdf.parse(fromDateInput.getText().toString().trim());
                sdf = new SimpleDateFormat("yyyy-MM-dd");
                fromDateString =  sdf.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (!InputUtils.textEquals(toDateInput, "")) {
            try {
                sdf = new SimpleDateFormat("dd/MM/yyyy");
                Date date = sdf.parse(toDateInput.getText().toString().trim());
                sdf = new SimpleDateFormat("yyyy-MM-dd");
                toDateString =  sdf.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Both keys are always sent, and an empty field or an unparsable date is sent as a blank
        // string.
        map.put("from_date", AppUtils.encode(fromDateString));
        map.put("to_date", AppUtils.encode(toDateString));
        ApiCall apiRequest = new ApiCall(this, this, ApiUrls.DMT_WALLET_SUMMARY, map, this, false);
        apiRequest.send();
    }

    @Override
    public final void onResult(String result, boolean isError) {
        // These run on every reply, so an error also hides the shimmer.
        transactionList.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        if (!isError) {
                // The list is built fresh on each reply. If a JSONException is thrown part of the
                // way through, the rows parsed so far are still shown.
                ArrayList<Wallet> itemList = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String text = jsonObject.getString("created_at");
                    Date date = new Date();
                    try {
                        // If created_at cannot be parsed, the row keeps the current time as its
                        // date.
                        date = sdf.parse(text);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // The timestamp is shown on a 12-hour clock with an AM/PM marker, so 14:05:00
                    // appears as 02:05:00 PM.
                    sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                    String transactionDate = sdf.format(date);
                    BigDecimal creditAmount, debitAmount, balance;
                    String slabName;
                    // A missing or non-numeric amount becomes zero, so a bad field does not drop
                    // the row.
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
                    // A JSON null comes back from getString as the text "null", and it is shown as
                    // blank. A missing txn_id, however, throws and ends the whole parsing loop.
                    slabName = jsonObject.getString("txn_id");
                    if (slabName.equals("null")) {
                        slabName = "";
                    }
                    String remark = jsonObject.getString("transaction_type");
                    // Each amount is rounded half-up to two decimals, so 12.345 becomes 12.35 and
                    // 5 becomes 5.00.
                    Wallet item = new Wallet(transactionDate, creditAmount.setScale(2, RoundingMode.HALF_UP), debitAmount.setScale(2, RoundingMode.HALF_UP), balance.setScale(2, RoundingMode.HALF_UP), slabName, remark);
                    itemList.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The adapter is only replaced on a successful reply. After an error, the rows from
            // the previous search stay on screen.
            WalletAdapter adapter = new WalletAdapter(this, itemList);
            transactionList.setAdapter(adapter);
        }
        // ListView shows emptyView in place of the list whenever the adapter is empty or not yet
        // set. This covers a zero-length array and a first load that failed.
        transactionList.setEmptyView(emptyView);
    }
}
