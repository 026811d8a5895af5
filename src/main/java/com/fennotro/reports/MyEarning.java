/*
 * Loads the signed-in retailer's profit report for a date range and shows it as a list with
 * recharge and commission totals. onCreate fills both date fields with today and sends the first
 * request. The date handlers change the fields through a picker, and the search handler sends the
 * request again with the current fields. onResult turns each JSON row into an EarningItem with
 * display-ready text and sums the totals as BigDecimal. It hands the same items list to both
 * EarningAdapter and the row click listener, so a tapped position maps straight to its item for
 * MyEarningDetails.
 */
package com.fennotro.reports;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.InputUtils;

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

/**
 * The retailer's own earnings between two dates: every recharge with the commission it earned,
 * and the totals of recharge amount and commission. It is the profit report (MEMBER_PROFIT_REPORT)
 * asked for the retailer's own id. Tapping a row opens MyEarningDetails.
 */
public class MyEarning extends AppCompatActivity implements ApiResponseListener {

    /**
     * Hold dates as dd/MM/yyyy text; toServerDate converts them only when a request is sent.
     */
    public EditText fromDateInput, toDateInput;
    public ListView reportList;
    /**
     * The header totals, not the per-row views of the same name in EarningAdapter.
     */
    public TextView rechargeAmountView, commissionView;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    /**
     * One recharge of the report, as display text.
     */
    public static class EarningItem {
        /**
         * All values are strings ready for display; the amounts are already formatted by onResult.
         */
        public String mobileNumber, rechargeAmount, operatorId, transactionId, commission, operatorName,
                serviceType, transactionDate, customerName, operatorImage;

        public EarningItem(String mobileNumber, String rechargeAmount, String operatorId, String transactionId, String commission,
                           String operatorName, String serviceType, String transactionDate, String customerName, String operatorImage) {
            this.mobileNumber = mobileNumber;
            this.rechargeAmount = rechargeAmount;
            this.operatorId = operatorId;
            this.transactionId = transactionId;
            this.commission = commission;
            this.operatorName = operatorName;
            this.serviceType = serviceType;
            this.transactionDate = transactionDate;
            this.customerName = customerName;
            this.operatorImage = operatorImage;
        }
    }

    /**
     * Rows of the earning list: operator logo and name, number, date, recharge amount and
     * commission.
     */
    public static class EarningAdapter extends ArrayAdapter<EarningItem> {
        public Context context;
        public ArrayList<EarningItem> items;

        public EarningAdapter(Context context, ArrayList<EarningItem> items) {
            super(context, R.layout.earning_list_item, items);
            this.context = context;
            this.items = items;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Inflates a fresh row on every call; convertView is not reused.
            View view = LayoutInflater.from(context).inflate(R.layout.earning_list_item, null);

            ImageView operatorImageView = view.findViewById(R.id.ivOperator);
            TextView operatorNameView = view.findViewById(R.id.tvOperatorName);
            TextView mobileNumberView = view.findViewById(R.id.tvMobileNumber);
            TextView transactionDateView = view.findViewById(R.id.tvTransactionDate);
            TextView rechargeAmountView = view.findViewById(R.id.tvRechargeAmount);
            TextView commissionView = view.findViewById(R.id.tvCommission);

            EarningItem item = items.get(position);
            AppUtils.loadOperatorImage(context, operatorImageView, item.operatorImage);
            operatorNameView.setText(item.operatorName);
            mobileNumberView.setText(item.mobileNumber);
            transactionDateView.setText(item.transactionDate);
            // Prefixed with the rupee sign, U+20B9.
            rechargeAmountView.setText("\u20B9 " + item.rechargeAmount);
            commissionView.setText("\u20B9 " + item.commission);
            return view;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_earning);

        getSupportActionBar().setTitle(R.string.my_earning);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fromDateInput = findViewById(R.id.txtFromDate);
        toDateInput = findViewById(R.id.txtToDate);
        reportList = findViewById(R.id.lvReport);
        rechargeAmountView = findViewById(R.id.tvRechargeAmount);
        commissionView = findViewById(R.id.tvCommission);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        // Both dates start on today, so the first report covers a single day.
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        fromDateInput.setText(today);
        toDateInput.setText(today);

        // The shimmer covers the list until onResult; later searches through onSearchClick do not
        // show it again.
        reportList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        // The first load passes false, while a search passes true.
        fetchReport(false);
    }

    public void onFromDateClick(View v) {
        pickDate(fromDateInput);
    }

    public void onToDateClick(View v) {
        pickDate(toDateInput);
    }

    public void onSearchClick(View v) {
        fetchReport(true);
    }

    /**
     * Opens a date picker on the field's date (today when it is empty or unreadable) and writes the
     * chosen date back as dd/MM/yyyy. Dates after today can't be chosen.
     */
    public void pickDate(final EditText field) {
        Calendar calendar = Calendar.getInstance();
        try {
            // An empty field makes parse throw, so the calendar keeps the current date.
            calendar.setTime(new SimpleDateFormat("dd/MM/yyyy").parse(field.getText().toString().trim()));
        } catch (ParseException e) {
            // An empty or unreadable field opens on today.
        }
        DatePickerDialog dialog = new DatePickerDialog(this, (view, year, month, dayOfMonth) -> {
            Calendar picked = Calendar.getInstance();
            // The picker's zero-based month goes straight into Calendar.set, which is zero-based
            // too, so no adjustment is needed; the time of day stays that of now and is dropped by
            // the dd/MM/yyyy format.
            picked.set(year, month, dayOfMonth);
            field.setText(InputUtils.formatDate("dd/MM/yyyy", picked.getTime()));
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        InputUtils.configureDatePicker(dialog.getDatePicker(), dialog);
    }

    /**
     * Asks for the report between the two dates, sent as yyyy-MM-dd; an empty or unreadable date
     * is sent empty.
     */
    public void fetchReport(Boolean showProgress) {
        HashMap<String, String> data = new HashMap<>();
        // The id is AppUtils.customerId, so the report is of the signed-in account.
        data.put("id", AppUtils.encode(AppUtils.customerId));
        data.put("from_date", AppUtils.encode(toServerDate(fromDateInput)));
        data.put("to_date", AppUtils.encode(toServerDate(toDateInput)));
        new ApiCall(this, this, ApiUrls.MEMBER_PROFIT_REPORT, data, this, showProgress).send();
    }

    /**
     * Parses from the start of the trimmed text, as DateFormat.parse does, so text after a valid
     * date is ignored; the output is zero-padded, e.g. day 5 of month 3 gives 03-05 for month and
     * day.
     */
    public static String toServerDate(EditText field) {
        try {
            Date date = new SimpleDateFormat("dd/MM/yyyy").parse(field.getText().toString().trim());
            return new SimpleDateFormat("yyyy-MM-dd").format(date);
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * Lists the recharges and shows the totals. A row that can't be read ends the list there; a
     * recharge amount or commission that is not a number counts as zero.
     */
    @Override
    public void onResult(String result, boolean isError) {
        reportList.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        // On error the previous adapter and totals are left as they were; only the empty view is
        // attached.
        if (isError) {
            reportList.setEmptyView(emptyView);
            return;
        }

        final ArrayList<EarningItem> items = new ArrayList<>();
        // BigDecimal keeps sums exact, so commissions 0.1 and 0.2 total 0.30 rather than a
        // binary-float approximation.
        BigDecimal totalCommission = BigDecimal.ZERO;
        BigDecimal totalAmount = BigDecimal.ZERO;
        try {
            JSONArray rows = new JSONArray(result);
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                BigDecimal amount = toNumber(row.getString("recharge_amount"));
                // A non-numeric value becomes zero here, but the row is still listed and still
                // added to the totals.
                BigDecimal commission = toNumber(row.getString("credit_amount"));

                // Server time is 24-hour; it is shown as dd/MM/yyyy hh:mm:ss with AM/PM.
                String date;
                try {
                    // The hh and aa pattern gives a 12-hour clock with a marker, so hour 14 shows
                    // as 02 with the PM marker.
                    date = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(
                            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(row.getString("recharge_date")));
                } catch (ParseException e) {
                    date = "";
                }

                // The amount drops trailing zeros, with toPlainString avoiding exponent form:
                // 100.00 shows as 100, not 1E+2. The commission is rounded half up to two places:
                // 1.005 shows as 1.01 and 2.5 as 2.50.
                items.add(new EarningItem(row.getString("number"), amount.stripTrailingZeros().toPlainString(),
                        row.getString("operator_id"), row.getString("txn_id"),
                        commission.setScale(2, RoundingMode.HALF_UP).toPlainString(), row.getString("operator_name"),
                        row.getString("service"), date, row.getString("name"), row.getString("icon")));
                // Totals add the unrounded values, so rounding happens once at display: three
                // commissions of 0.333 each show 0.33 per row but total 1.00.
                totalCommission = totalCommission.add(commission);
                totalAmount = totalAmount.add(amount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        commissionView.setText("\u20B9 " + totalCommission.setScale(2, RoundingMode.HALF_UP).toPlainString());
        rechargeAmountView.setText("\u20B9 " + totalAmount.stripTrailingZeros().toPlainString());

        // Built even when items is empty, so the empty view takes over for a reply with no rows.
        reportList.setAdapter(new EarningAdapter(this, items));
        reportList.setEmptyView(emptyView);
        // Captures items, the same list the adapter shows, so position indexes it directly.
        reportList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(MyEarningDetails.newIntent(MyEarning.this, items.get(position)));
            }
        });
    }

    /**
     * Any string new BigDecimal rejects, such as an empty one, gives ZERO; 12.50 keeps its scale
     * of two.
     */
    public static BigDecimal toNumber(String value) {
        try {
            return new BigDecimal(value);
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow acts like the back button and leaves the screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
