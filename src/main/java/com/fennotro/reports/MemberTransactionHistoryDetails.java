/*
 * Shows one member's transaction history for a date range. onCreate reads the member passed under
 * the "Details" extra, fills both date fields with today and starts the first fetch. The two
 * date-click handlers let the user change the fields, and onSearchClick runs fetchHistory again.
 * fetchHistory reads memberID and both fields, converts the dates to the request format and sends
 * them through ApiCall with this activity as listener, so replies arrive at onResult. onResult
 * turns the JSON array into Transaction rows for the list. The shimmer placeholder covers the list
 * from the first request until the first reply.
 */
package com.fennotro.reports;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.core.TransactionListAdapter;


import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.data.Transaction;
import com.fennotro.shreerecharge.R;

import java.math.BigDecimal;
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
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.InputUtils;
import com.fennotro.other_services.FundTransfer;

public class MemberTransactionHistoryDetails extends AppCompatActivity implements ApiResponseListener {

    public ListView reportList;
    public EditText fromDateInput, toDateInput;
    public RelativeLayout emptyView;
    /**
     * Stays empty until a "Details" extra supplies the member; without it no request is made on
     * start, and a later search sends an encoded empty id.
     */
    public String memberID = "";
    public ShimmerFrameLayout shimmerLayout;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_transaction_history_details);

        fromDateInput = (EditText) findViewById(R.id.txtFromDate);
        toDateInput = (EditText) findViewById(R.id.txtToDate);
        Button searchBtn = (Button) findViewById(R.id.btnSearch);
        reportList = (ListView) findViewById(R.id.lvReport);
        emptyView = (RelativeLayout) findViewById(R.id.empty_view);
        shimmerLayout = (ShimmerFrameLayout) findViewById(R.id.shimmer_layout);

        getSupportActionBar().setTitle(R.string.member_transaction_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Both fields start at today in the same dd/MM/yyyy pattern that fetchHistory and the date
        // pickers parse back.
        fromDateInput.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        toDateInput.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));

        Intent intent = getIntent();
        if(intent.hasExtra("Details")) {
            FundTransfer.Member member = (FundTransfer.Member) intent.getSerializableExtra("Details");

            getSupportActionBar().setTitle(member.getFirstName() + " " + member.getLastName() + " (" + member.getDisplayID() + ")");

            memberID = member.getID();

            reportList.setVisibility(View.GONE);
            shimmerLayout.setVisibility(View.VISIBLE);

            // The first load passes false for showProgress while onSearchClick passes true; here
            // the shimmer set just above is the loading sign this class shows.
            fetchHistory(false);
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Builds the request map from memberID and the two date fields. Each date is rewritten from
     * dd/MM/yyyy to yyyy-MM-dd, so a field holding 05/03/YYYY is sent as YYYY-03-05. An empty
     * field, or one that fails to parse, leaves its value as the empty string, and that value is
     * still encoded and sent.
     */
    public final void fetchHistory(Boolean showProgress) {
        HashMap<String, String> data = new HashMap<>();
        data.put("id", AppUtils.encode(memberID));

        String from = "", to = "";
        if(!InputUtils.textEquals(fromDateInput, "")) {
            try {
                SimpleDateFormat curFormater = new SimpleDateFormat("dd/MM/yyyy");
                Date date = curFormater.parse(fromDateInput.getText().toString().trim());
                SimpleDateFormat postFormater = new SimpleDateFormat("yyyy-MM-dd");
                from = postFormater.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if(!InputUtils.textEquals(toDateInput, "")) {
            try {
                SimpleDateFormat curFormater = new SimpleDateFormat("dd/MM/yyyy");
                Date date = curFormater.parse(toDateInput.getText().toString().trim());
                SimpleDateFormat postFormater = new SimpleDateFormat("yyyy-MM-dd");
                to = postFormater.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Both keys are put even when from or to stayed empty, so every request carries id,
        // from_date and to_date.
        data.put("from_date", AppUtils.encode(from));
        data.put("to_date", AppUtils.encode(to));

        // The activity is passed as the listener, so the reply is delivered to onResult.
        ApiCall apiRequest = new ApiCall(this, MemberTransactionHistoryDetails.this, ApiUrls.MEMBER_TRANSACTION_HISTORY, data, this, showProgress);
        apiRequest.send();
    }

    /**
     * Opens a date picker seeded with the date in the from field, or with today when the field is
     * empty. If the text cannot be parsed, the date returned by InputUtils.handleParseError is
     * used instead.
     */
    public void onFromDateClick(View view) {
        Calendar cal = Calendar.getInstance();

        if(!InputUtils.textEquals(fromDateInput, "")) {
            Date date;
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                date = sdf.parse(fromDateInput.getText().toString().trim());
            } catch (ParseException e) {
                date = InputUtils.handleParseError(e);
            }
            cal.setTime(date);
        }

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        // Picker months are zero-based, so onDateSet adds one before building the text: day 5 with
        // month index 2 gives 5/3/YYYY. That text is then parsed and re-formatted with the
        // dd/MM/yyyy pattern before it is written to the field.
        DatePickerDialog datePickerDialog = new DatePickerDialog(MemberTransactionHistoryDetails.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public final void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                String dateString = dayOfMonth + "/" + (month + 1) + "/" + year;
                Date date;
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    date = sdf.parse(dateString);
                } catch (ParseException e) {
                    date = InputUtils.handleParseError(e);
                }
                String formatteDateString = InputUtils.formatDate("dd/MM/yyyy", date);
                fromDateInput.setText(formatteDateString);
            }
        }, year, month, day);
        InputUtils.configureDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    /**
     * Same flow as onFromDateClick, reading and writing the to field instead.
     */
    public void onToDateClick(View view) {
        Calendar cal = Calendar.getInstance();

        if(!InputUtils.textEquals(toDateInput, "")) {
            Date date;
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                date = sdf.parse(toDateInput.getText().toString().trim());
            } catch (ParseException e) {
                date = InputUtils.handleParseError(e);
            }
            cal.setTime(date);
        }

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(MemberTransactionHistoryDetails.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public final void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                String dateString = dayOfMonth + "/" + (month + 1) + "/" + year;
                Date date;
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    date = sdf.parse(dateString);
                } catch (ParseException e) {
                    date = InputUtils.handleParseError(e);
                }
                String formatteDateString = InputUtils.formatDate("dd/MM/yyyy", date);
                toDateInput.setText(formatteDateString);
            }
        }, year, month, day);
        InputUtils.configureDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    /**
     * Fetches again with whatever dates are in the fields now, this time passing true for
     * showProgress.
     */
    public void onSearchClick(View view) {
        fetchHistory(true);
    }

    @Override
    public final void onResult(String result, boolean isError) {
        // The list and placeholder are swapped on every reply. An error result leaves the adapter
        // as it was.
        reportList.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        if(!isError) {
            ArrayList<Transaction> items = new ArrayList<>();
            try {
                // Expects a JSON array of transaction objects. Every key below is read with
                // getString, which throws when a key is missing. The catch sits outside the loop,
                // so rows parsed before a bad object are kept and the rest are dropped.
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);

                    String operatorID = obj.getString("operator_id");
                    String operatorName = obj.getString("operator_name");
                    String mobileNo = obj.getString("number");
                    String status = obj.getString("status");

                    String rechargeAmount = obj.getString("recharge_amount");
                    BigDecimal amount;
                    // A non-numeric amount becomes zero instead of failing the row.
                    try {
                        amount = new BigDecimal(rechargeAmount);
                    } catch (Exception e) {
                        amount = BigDecimal.ZERO;
                    }

                    String txnID = obj.getString("txn_id");
                    String rechargeDate = obj.getString("recharge_date");

                    // Falls back to the current time when recharge_date does not match yyyy-MM-dd
                    // HH:mm:ss.
                    Date date = new Date();
                    try {
                        date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rechargeDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Switches to a 12-hour clock with an AM/PM marker, so 14:05:09 on day 5 of
                    // month 3 shows as 05/03/YYYY 02:05:09 PM, with the marker text depending on
                    // the locale.
                    String formatttedDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date);

                    String operatorRef = obj.getString("operator_reference");
                    String circleID = obj.getString("circle_id");
                    String circleName = obj.getString("circle_name");
                    String service = obj.getString("service");
                    String apiMessage = obj.getString("api_message");
                    String icon = obj.getString("icon");

                    // stripTrailingZeros().toPlainString() drops padding zeros without scientific
                    // notation: 100.00 becomes 100, 12.50 becomes 12.5, and the zero fallback
                    // becomes 0.
                    Transaction item = new Transaction(operatorID, operatorName, mobileNo, status, amount.stripTrailingZeros().toPlainString(), txnID, formatttedDate, operatorRef, circleID, circleName, service, apiMessage, icon);
                    items.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A new adapter replaces any earlier one on each successful reply, even when items is
            // empty.
            TransactionListAdapter adapter = new TransactionListAdapter(MemberTransactionHistoryDetails.this, items, true);
            reportList.setAdapter(adapter);
        }
        // The empty view shows when the list has no adapter or an empty one, so an error on the
        // very first load also shows it.
        reportList.setEmptyView(emptyView);
    }
}
