/*
 * Shows one member's profit report over a date range picked with two day/month/year text fields.
 * onCreate sets both fields to today and, when the starting intent carries a "Details" member,
 * takes that member's id and title and loads the report at once. The date click handlers open
 * pickers seeded from the current field text. fetchReport converts both fields to year-month-day
 * and posts them with the member id. onResult turns the JSON array into MyEarning.EarningItem
 * rows, sums the recharge amounts and commissions into the two total views, and fills the list.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;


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
import org.json.JSONException;
import org.json.JSONObject;
import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.InputUtils;
import com.fennotro.other_services.FundTransfer;

public class MemberProfitReport extends AppCompatActivity implements ApiResponseListener {

    public EditText fromDateInput,toDateInput;
    public ListView reportList;
    /**
     * The id stays empty when the intent has no "Details" extra, and an empty id is then sent on
     * Search.
     */
    public String memberId = "";
    public TextView rechargeAmountView, commissionView;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    public void onFromDateClick(View v){
        Calendar cal = Calendar.getInstance();
        // The picker opens at the date already in the field, or at today when the field is empty
        // or cannot be parsed.
        if(!fromDateInput.getText().toString().trim().equals("")) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            Date date;
            try {
                date = sdf.parse(fromDateInput.getText().toString().trim());
            } catch (ParseException e) {
                e.printStackTrace();
                date = new Date();
            }
            cal.setTime(date);
        }

        int mYear = cal.get(Calendar.YEAR);
        int mMonth = cal.get(Calendar.MONTH);
        int mDay = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog mDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datepicker, int selectedyear,
                                  int selectedmonth, int selectedday) {

                SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
                Date date;
                try {
                    // Calendar months are zero-based, so the picker's month 2 becomes "3" before
                    // the text is parsed back and formatted with the field's pattern.
                    date = df.parse(selectedday + "/" + (selectedmonth + 1) + "/" + selectedyear);
                } catch (ParseException e) {
                    e.printStackTrace();
                    date = new Date();
                }

                String formattedDate = InputUtils.formatDate("dd/MM/yyyy", date);
                fromDateInput.setText(formattedDate);
            }
        }, mYear, mMonth, mDay);

        // This method only builds the dialog and passes it on; it never calls show() itself.
        InputUtils.configureDatePicker(mDatePicker.getDatePicker(), mDatePicker);
    }

    /**
     * Works like onFromDateClick but reads and writes the to-date field.
     */
    public void onToDateClick(View v){
        Calendar cal = Calendar.getInstance();
        if(!toDateInput.getText().toString().trim().equals("")) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            Date date;
            try {
                date = sdf.parse(toDateInput.getText().toString().trim());
            } catch (ParseException e) {
                e.printStackTrace();
                date = new Date();
            }
            cal.setTime(date);
        }
        int mYear = cal.get(Calendar.YEAR);
        int mMonth = cal.get(Calendar.MONTH);
        int mDay = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog mDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datepicker, int selectedyear,
                                  int selectedmonth, int selectedday) {

                SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
                Date date;
                try {
                    date = df.parse(selectedday + "/" + (selectedmonth + 1) + "/" + selectedyear);
                } catch (ParseException e) {
                    e.printStackTrace();
                    date = new Date();
                }

                String formattedDate = InputUtils.formatDate("dd/MM/yyyy", date);
                toDateInput.setText(formattedDate);
            }
        }, mYear, mMonth, mDay);

        InputUtils.configureDatePicker(mDatePicker.getDatePicker(), mDatePicker);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_profit_report);

        fromDateInput = (EditText)findViewById(R.id.txtFromDate);
        toDateInput = (EditText)findViewById(R.id.txtToDate);
        Button btnSearch = (Button)findViewById(R.id.btnSearch);
        reportList = (ListView)findViewById(R.id.lvReport);
        rechargeAmountView = (TextView)findViewById(R.id.tvRechargeAmount);
        commissionView = (TextView)findViewById(R.id.tvCommission);
        emptyView = (RelativeLayout)findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        getSupportActionBar().setTitle(R.string.member_profit_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Both fields default to today, so the first fetch sends the same day as from_date and
        // to_date.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date date = new Date();
        fromDateInput.setText(sdf.format(date));
        toDateInput.setText(sdf.format(date));

        Intent data = getIntent();
        // Without this extra no report is fetched and the shimmer is never shown, so only the
        // Search button sends a request.
        if(data.hasExtra("Details")){
            FundTransfer.Member memberDetails = (FundTransfer.Member)data.getSerializableExtra("Details");
            // The title becomes "first last (display id)" and replaces the generic report title
            // set above.
            getSupportActionBar().setTitle(memberDetails.getFirstName() + " " + memberDetails.getLastName() + " (" + memberDetails.getDisplayID() + ")");
            memberId = memberDetails.getID();

            reportList.setVisibility(View.GONE);
            shimmerLayout.setVisibility(View.VISIBLE);

            // The first load passes false and the Search button passes true. The flag is only
            // forwarded to ApiCall.
            fetchReport(false);
        }
    }

    public void onSearchClick(View view){
        fetchReport(true);
    }

    /**
     * Each field is read as day/month/year and sent as year-month-day, for example 07/03/yyyy
     * becomes yyyy-03-07. An empty field, or one that fails to parse, is sent as an empty string.
     * SimpleDateFormat is lenient by default, so a day such as 32 rolls over into the next month
     * instead of failing.
     */
    public final void fetchReport(Boolean isTransparent) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("id", AppUtils.encode(memberId));
        String fromDate = "";
        if(!fromDateInput.getText().toString().trim().equals("")){
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                Date date = sdf.parse(fromDateInput.getText().toString().trim());
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                fromDate = df.format(date);
            }catch (ParseException e){
                e.printStackTrace();
            }
        }
        String toDate = "";
        if(!toDateInput.getText().toString().trim().equals("")){
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                Date date = sdf.parse(toDateInput.getText().toString().trim());
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                toDate = df.format(date);
            }catch (ParseException e){
                e.printStackTrace();
            }
        }
        // Both dates are encoded with AppUtils.encode, like the id.
        data.put("from_date", AppUtils.encode(fromDate));
        data.put("to_date", AppUtils.encode(toDate));

        ApiCall apiRequest = new ApiCall(this, this, ApiUrls.MEMBER_PROFIT_REPORT, data, this, isTransparent);
        apiRequest.send();
    }

    @Override
    public final void onResult(String result, boolean isError) {
        // The list and shimmer are swapped on every reply. On error the totals are left unchanged.
        reportList.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        if(!isError){
            ArrayList<MyEarning.EarningItem> earningItems = new ArrayList<>();

            BigDecimal commission = BigDecimal.ZERO;
            BigDecimal rechargeAmount = BigDecimal.ZERO;

            try {
                JSONArray jsonArray = new JSONArray(result);
                // Every key read below must be present in every element, including ones not passed
                // to the row. A single missing key throws JSONException and drops the whole
                // report.
                for(int i = 0; i < jsonArray.length(); i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String rechargeDate = jsonObject.getString("recharge_date");
                    String serviceName = jsonObject.getString("service");
                    String operatorID = jsonObject.getString("operator_id");
                    String operator = jsonObject.getString("operator_name");
                    String rechargeNumber = jsonObject.getString("number");
                    String txnID = jsonObject.getString("txn_id");
                    String remarks = jsonObject.getString("remark");

                    String creditAmount = jsonObject.getString("credit_amount");
                    String memberCommission = jsonObject.getString("debit_amount");

                    String walletBalance = jsonObject.getString("wallet_balance");
                    String transactionType = jsonObject.getString("transaction_type");
                    String rechargeStatus = jsonObject.getString("recharge_amount");

                    String memberName = jsonObject.getString("name");
                    String memberID = jsonObject.getString("icon");

                    // The row amount comes from recharge_amount. A value that is not numeric
                    // counts as zero instead of failing the row.
                    BigDecimal amount;
                    try {
                        amount = new BigDecimal(rechargeStatus);
                    }catch (Exception e){
                        amount = BigDecimal.ZERO;
                    }

                    // The commission comes from credit_amount and falls back to zero the same way.
                    BigDecimal operatorCommission;
                    try {
                        operatorCommission = new BigDecimal(creditAmount);
                    }catch (Exception e){
                        operatorCommission = BigDecimal.ZERO;
                    }

                    // If recharge_date does not parse, the row shows the current time.
                    Date requestDT = new Date();
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        requestDT = sdf.parse(rechargeDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Times are shown on a 12-hour clock with the AM/PM marker, so 13:05:09
                    // becomes 01:05:09 followed by PM.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                    String request_date = sdf.format(requestDT);

                    // The amount drops trailing zeros, so "150.00" shows as "150". The commission
                    // is rounded half-up to two places, so "1.5" shows as "1.50" and "0.125" as
                    // "0.13".
                    MyEarning.EarningItem earningItem = new MyEarning.EarningItem(rechargeNumber, amount.stripTrailingZeros().toPlainString(), operatorID, txnID, operatorCommission.setScale(2, RoundingMode.HALF_UP).toPlainString(), operator, serviceName, request_date, memberName, memberID);
                    earningItems.add(earningItem);

                    // Totals are summed at full precision and rounded only for display. Three
                    // commissions of 0.005 total 0.015, which shows as 0.02 rather than the 0.03
                    // that rounding each row first would give.
                    commission = commission.add(operatorCommission);
                    rechargeAmount = rechargeAmount.add(amount);
                }
            } catch (JSONException e) {
                // Returning here leaves the previous totals and adapter in place and skips the
                // setEmptyView call at the end.
                e.printStackTrace();
                Toast.makeText(MemberProfitReport.this, "Could not load the report. Please try again.", Toast.LENGTH_LONG).show();
                return;
            }

            // The totals use the same rounding and trailing-zero rules as the rows, prefixed with
            // the rupee sign.
            commissionView.setText("\u20B9 " + commission.setScale(2, RoundingMode.HALF_UP).toPlainString());
            rechargeAmountView.setText("\u20B9 " + rechargeAmount.stripTrailingZeros().toPlainString());

            MyEarning.EarningAdapter adapter = new MyEarning.EarningAdapter(MemberProfitReport.this, earningItems);
            reportList.setAdapter(adapter);
            // A new click listener is attached on each successful load, bound to this activity.
            reportList.setOnItemClickListener(new ProfitReportItemClickListener(MemberProfitReport.this));
        }
        // This also runs on the error path, so a failed first load with no adapter shows the empty
        // view.
        reportList.setEmptyView(emptyView);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation acts like the back button, and then the superclass result is returned.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
