/*
 * Lists the user's fund requests from the FUND_REQUEST_SUMMARY endpoint and lets them filter by a
 * date range and a transaction number. onCreate binds the views and sends an unfiltered request.
 * onSearchClick sends a filtered request built from the two date fields, which onFromDateClick and
 * onToDateClick fill through date pickers. onResult turns each reply's JSON array into
 * display-ready FundRequestItem objects and hands them to FundRequestAdapter for the ListView. The
 * view fields are shared by all of these and are set only in onCreate, so no other method may run
 * before it.
 */
package com.fennotro.reports;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.core.TransactionStatus;
import app.core.ViewUtils;




import com.facebook.shimmer.ShimmerFrameLayout;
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
import app.util.InputUtils;

/**
 * Activity listing fund requests. It is its own ApiResponseListener, so both the first load and every
 * search come back through onResult.
 */
public class FundRequestSummary extends AppCompatActivity implements ApiResponseListener {

    /**
     * Bound from the layout in onCreate. The date fields hold day/month/year text, which both the
     * search and the pickers parse.
     */
    public EditText fromDateField, toDateField, transactionNumberField;
    public Button searchButton;
    public ListView listView;
    public RelativeLayout emptyView;
    /**
     * Shown in place of the list while the first load is pending; onResult hides it again.
     */
    public ShimmerFrameLayout shimmerLayout;
    /**
     * One row, with every value already turned into display text by onResult, so the adapter only
     * copies strings into views. The adapter reads amount, txnNumber, fromBank, toBank, status and
     * requestDate; it does not read paymentMode, processDate, remark or paymentDate.
     */
    public final class FundRequestItem {
        public String txnNumber, amount, fromBank, toBank, status, requestDate, paymentMode, processDate, remark, paymentDate;
        public FundRequestItem(String txnNumber, String amount, String fromBank, String toBank, String status, String requestDate, String paymentMode, String processDate, String remark, String paymentDate) {
            this.txnNumber = txnNumber;
            this.amount = amount;
            this.fromBank = fromBank;
            this.toBank = toBank;
            this.status = status;
            this.requestDate = requestDate;
            this.paymentMode = paymentMode;
            this.processDate = processDate;
            this.remark = remark;
            this.paymentDate = paymentDate;
        }
    }

    /**
     * Sends a filtered request. Each date field is reparsed from day/month/year and rewritten year
     * first, so 09/04/YYYY goes out as YYYY-04-09.
     */
    public void onSearchClick(View v) {
        HashMap<String, String> data = new HashMap<>();
        String fromDate = "", toDate = "";

        // A blank field, or one whose text fails to parse, leaves that bound as an empty string,
        // and the request is still sent. SimpleDateFormat is lenient by default, so an
        // out-of-range day such as 32 rolls into the next month instead of failing.
        if (!InputUtils.textEquals(fromDateField, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateField.getText().toString().trim());
                fromDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if (!InputUtils.textEquals(toDateField, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateField.getText().toString().trim());
                toDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Both bounds are handed to InputUtils.putEncodedPair even when empty, under from_date and
        // to_date, and the transaction number field goes under txn_id.
        InputUtils.putEncodedPair(fromDate, data, "from_date", toDate, "to_date");
        InputUtils.putText(transactionNumberField, data, "txn_id");

        // The activity is passed as the listener, so the reply returns through onResult. Unlike
        // onCreate, this path does not hide the list or show the shimmer before sending.
        ApiCall apiRequest = new ApiCall(this, this, ApiUrls.FUND_REQUEST_SUMMARY, data, this, true);
        apiRequest.send();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below can find these views.
        setContentView(R.layout.activity_fund_request_summary);

        getSupportActionBar().setTitle(R.string.payment_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        fromDateField = (EditText) findViewById(R.id.txtFromDate);
        toDateField = (EditText) findViewById(R.id.txtToDate);
        searchButton = (Button) findViewById(R.id.btnSearch);
        listView = (ListView) findViewById(R.id.lvFundRequest);
        transactionNumberField = (EditText) findViewById(R.id.txtTransactionNumber);
        emptyView = (RelativeLayout) findViewById(R.id.empty_view);
        shimmerLayout = (ShimmerFrameLayout) findViewById(R.id.shimmer_layout);

        // Keeps the soft keyboard hidden when the screen opens, even if an edit field takes focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The first request carries an empty map, so it asks for the list with no date or
        // transaction filter. The list is hidden and the shimmer shown first, and onResult
        // reverses both, which is why the views must be bound above.
        HashMap<String, String> data = new HashMap<>();
        listView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        ApiCall apiRequest = new ApiCall(this, this, ApiUrls.FUND_REQUEST_SUMMARY, data, this, false);
        apiRequest.send();

        ViewUtils.applyClickEffect(searchButton, fromDateField, toDateField);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // The action bar's up arrow is routed to onBackPressed before the superclass handles it.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onResult(String result, boolean isError) {
        // The list and the shimmer are swapped on every reply. Rows are built only when isError is
        // false; a true isError leaves the adapter untouched.
        listView.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        if (!isError) {
            ArrayList<FundRequestItem> requests = new ArrayList<>();
            try {
                // A reply that is not a JSON array throws JSONException, and so does any element
                // missing a key read with getString. The catch sits outside the loop, so rows
                // built before the failing element are kept and the rest are dropped. The adapter
                // is still set with that partial list.
                JSONArray array = new JSONArray(result);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    String txn = jsonObject.getString("utr_number");
                    String amount = jsonObject.getString("amount");
                    String fromBank = jsonObject.getString("from_bank");
                    String toBank = jsonObject.getString("to_bank");
                    String status1 = jsonObject.getString("status");
                    // A JSON null comes back from getString as the text "null", which is blanked
                    // here; toBank gets no such check.
                    if (fromBank.equals("null")) {
                        fromBank = "";
                    }

                    String requestDate = jsonObject.getString("request_date");
                    try {
                        // Reorders the server's 24-hour timestamp to day/month/year with a 12-hour
                        // clock and the default locale's AM/PM marker. For example, 14:05:09
                        // becomes 02:05:09 PM in an English locale. A timestamp that fails to
                        // parse shows as empty text.
                        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(requestDate);
                        requestDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        requestDate = "";
                    }

                    // A non-numeric amount falls back to zero instead of dropping the row.
                    BigDecimal a;
                    try {
                        a = new BigDecimal(amount);
                    } catch (Exception e) {
                        a = BigDecimal.ZERO;
                    }
                    // "500.00" strips to 5E+2, and toPlainString turns that back into "500";
                    // "12.50" becomes "12.5".
                    String amt = a.stripTrailingZeros().toPlainString();

                    String paymentModeValue = jsonObject.getString("payment_mode");
                    // A non-numeric mode leaves the label empty
                    int paymentMode = 0;
                    try {
                        paymentMode = Integer.parseInt(paymentModeValue);
                    } catch (Exception e) {
                    }

                    // Codes -1 and 1 to 12 each map to a string resource. Any other code, such as
                    // 0 or 13, leaves payMode empty.
                    String payMode = "";
                    switch (paymentMode) {
                        case -1: payMode = getResources().getString(R.string.fund_transfer);
                            break;
                        case 1: payMode = getResources().getString(R.string.cash);
                            break;
                        case 2: payMode = getResources().getString(R.string.cheque);
                            break;
                        case 3: payMode = getResources().getString(R.string.neft);
                            break;
                        case 4: payMode = getResources().getString(R.string.rtgs);
                            break;
                        case 5: payMode = getResources().getString(R.string.imps);
                            break;
                        case 6: payMode = getResources().getString(R.string.upi);
                            break;
                        case 7: payMode = getResources().getString(R.string.third_party_app);
                            break;
                        case 8: payMode = getResources().getString(R.string.upi_app_payment);
                            break;
                        case 9: payMode = getResources().getString(R.string.collect_pay_request);
                            break;
                        case 10: payMode = getResources().getString(R.string.upi_payment);
                            break;
                        case 11: payMode = getResources().getString(R.string.qr);
                            break;
                        case 12: payMode = getResources().getString(R.string.payment_gateway);
                            break;
                    }

                    // A process date equal to the text "null" shows as empty without being parsed.
                    // Otherwise it gets the same 12-hour conversion as the request date.
                    String processDate = jsonObject.getString("process_date");
                    if (!processDate.equals("null")) {
                        try {
                            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(processDate);
                            processDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                            processDate = "";
                        }
                    } else {
                        processDate = "";
                    }

                    String remark = jsonObject.getString("remark");

                    // The payment date has no time part, so it is only reordered from
                    // year-month-day to day/month/year. Text that fails to parse shows as empty.
                    String paymentDate = jsonObject.getString("payment_date");
                    try {
                        Date date = new SimpleDateFormat("yyyy-MM-dd").parse(paymentDate);
                        paymentDate = new SimpleDateFormat("dd/MM/yyyy").format(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        paymentDate = "";
                    }

                    // remark is stored as returned, with no "null" check.
                    FundRequestItem fundRequestItem = new FundRequestItem(txn, amt, fromBank, toBank, status1, requestDate, payMode, processDate, remark, paymentDate);
                    requests.add(fundRequestItem);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Each successful reply gets a new adapter that replaces any earlier one, so a search
            // shows only its own results and does not add to the previous list.
            FundRequestAdapter fundRequestAdapter = new FundRequestAdapter(this, requests);
            listView.setAdapter(fundRequestAdapter);

            // The click listener is attached again on each successful reply, replacing the
            // previous one.
            listView.setOnItemClickListener(new FundRequestItemClickListener(this));
        }
        // Runs on errors too. ListView shows the empty view whenever its adapter is missing or
        // empty, so both a failed first load and a reply with no rows show it.
        listView.setEmptyView(emptyView);
    }

    /**
     * The picker starts at the field's current date when it has one, and at today otherwise. If
     * the text cannot be parsed, the date used comes from InputUtils.handleParseError.
     */
    public void onFromDateClick(View v) {
        Calendar calendar = Calendar.getInstance();
        if(!InputUtils.textEquals(fromDateField, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateField.getText().toString().trim());
            } catch (ParseException e) {
                date = InputUtils.handleParseError(e);
            }
            calendar.setTime(date);
        }

        // Calendar.MONTH is zero-based, as DatePickerDialog expects, so the month needs no
        // adjustment on the way in.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(this, (view, year1, month1, dayOfMonth) -> {
            Date date;
            try {
                // The picker reports a zero-based month, hence the +1. Day 5 of the third month
                // arrives as month1 = 2 and becomes the text 5/3/year, which the dd/MM/yyyy parser
                // accepts despite the missing leading zeros. The result then goes through
                // InputUtils.formatDate with the same pattern.
                date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth +"/"+(month1 + 1)+"/"+year1);
            } catch (ParseException e) {
                date = InputUtils.handleParseError(e);
            }
            String dateFormat = InputUtils.formatDate("dd/MM/yyyy",date);
            fromDateField.setText(dateFormat);
        }, year, month, day);

        // Both the dialog's picker and the dialog itself go to InputUtils.configureDatePicker;
        // this method never calls show on the dialog directly.
        InputUtils.configureDatePicker(dialog.getDatePicker(), dialog);
    }

    /**
     * Mirrors onFromDateClick for the to field. Nothing checks that the from date falls before the
     * to date.
     */
    public void onToDateClick(View v) {
        Calendar calendar = Calendar.getInstance();
        if(!InputUtils.textEquals(toDateField, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateField.getText().toString().trim());
            } catch (ParseException e) {
                date = InputUtils.handleParseError(e);
            }
            calendar.setTime(date);
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(this, (view, year1, month1, dayOfMonth) -> {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth +"/"+(month1 + 1)+"/"+year1);
            } catch (ParseException e) {
                date = InputUtils.handleParseError(e);
            }
            String dateFormat = InputUtils.formatDate("dd/MM/yyyy",date);
            toDateField.setText(dateFormat);
        }, year, month, day);

        InputUtils.configureDatePicker(dialog.getDatePicker(), dialog);
    }

    /**
     * Adapter over the list built in onResult. It keeps its own reference to that list and reads
     * rows from it by position.
     */
    public final class FundRequestAdapter extends ArrayAdapter<FundRequestItem> {
        public int layoutResource;
        public ArrayList<FundRequestItem> items;
        public Context context;

        public FundRequestAdapter(Context context, ArrayList<FundRequestItem> items) {
            super(context, R.layout.list_item_fund_request, items);
            this.context = context;
            layoutResource = R.layout.list_item_fund_request;
            this.items = items;
        }

        @NonNull
        @Override
        public final View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(layoutResource, null);

            TextView tvAmount = (TextView) view.findViewById(R.id.tvAmount);
            TextView tvTransactionNumber = (TextView) view.findViewById(R.id.tvTransactionNumber);
            TextView tvFromBank = (TextView) view.findViewById(R.id.tvFromBank);
            TextView tvToBank = (TextView) view.findViewById(R.id.tvToBank);
            TextView tvStatus = (TextView) view.findViewById(R.id.tvStatus);
            TextView tvRequestDate = (TextView) view.findViewById(R.id.tvRequestDate);

            FundRequestItem fundRequestItem = items.get(position);
            // The amount is prefixed with the rupee sign, and the transaction number with "Tx. No.
            // ".
            tvAmount.setText(InputUtils.newBuilder("\u20b9 ").append(fundRequestItem.amount).toString());
            tvTransactionNumber.setText("Tx. No. " + fundRequestItem.txnNumber);
            tvFromBank.setText(fundRequestItem.fromBank);
            tvToBank.setText(fundRequestItem.toBank);
            tvRequestDate.setText(fundRequestItem.requestDate);

            // Status is matched against the toString of TransactionStatus values. Approved shows
            // green, rejected and failed show red, and processing shows yellow. A status matching
            // none of these keeps the row layout's own colour and text.
            if (fundRequestItem.status.equals(TransactionStatus.APPROVED.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.green));
                tvStatus.setText(R.string.approved);
            } else if (fundRequestItem.status.equals(TransactionStatus.REJECTED.toString())) {
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.rejected);
            } else if (fundRequestItem.status.equals(TransactionStatus.PROCESSING.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                tvStatus.setText(R.string.processing);
            } else if (fundRequestItem.status.equals(TransactionStatus.FAILED.toString())) {
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.failed);
            }

            return view;
        }
    }
}
