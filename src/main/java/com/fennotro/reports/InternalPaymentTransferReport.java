/*
 * Shows internal payment transfers from the INTERNAL_PAYMENT_TRANSFER_REPORT endpoint, filtered by
 * an optional date range. loadTransfers builds and sends the request, and both onCreate and
 * onSearchClick call it. onFromDateClick and onToDateClick fill the date fields. onResult keeps
 * each reply element as a raw JSONObject, and TransferAdapter reads and formats its fields only
 * when a row is drawn. The view fields are set in onCreate and must be bound before loadTransfers
 * runs, since it toggles the list and the shimmer.
 */
package com.fennotro.reports;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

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
import app.core.AppUtils;
import app.util.InputUtils;

public class InternalPaymentTransferReport extends AppCompatActivity implements ApiResponseListener {

    public EditText fromDateField, toDateField;
    public ListView listView;
    public Button searchButton;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    /**
     * Hides the list and shows the shimmer, then sends the two dates as year-month-day; onResult
     * undoes the visibility change when the reply arrives. A blank or unparseable field is sent as
     * an empty string.
     */
    public final void loadTransfers() {
        listView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        HashMap<String, String> data = new HashMap<>();
        String fromDate = "", toDate = "";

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

        // Both keys are always present, each passed through AppUtils.encode; this screen has no
        // transaction number filter.
        data.put("from_date", AppUtils.encode(fromDate));
        data.put("to_date", AppUtils.encode(toDate));

        ApiCall apiRequest = new ApiCall(this, this, ApiUrls.INTERNAL_PAYMENT_TRANSFER_REPORT, data, this, true);
        apiRequest.send();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internal_payment_transfer_report);

        getSupportActionBar().setTitle(R.string.internal_payment_transfer_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        fromDateField = (EditText) findViewById(R.id.txtFromDate);
        toDateField = (EditText) findViewById(R.id.txtToDate);
        listView = (ListView) findViewById(R.id.lvTransactionList);
        searchButton = (Button) findViewById(R.id.btnSearch);
        emptyView = (RelativeLayout) findViewById(R.id.empty_view);
        shimmerLayout = (ShimmerFrameLayout) findViewById(R.id.shimmer_layout);

        // Must follow the findViewById calls, because loadTransfers reads the date fields and
        // toggles listView and shimmerLayout.
        loadTransfers();

        ViewUtils.applyClickEffect(searchButton, fromDateField, toDateField);
    }

    public void onSearchClick(View v) {
        // A search reruns the first-load path, so it also shows the shimmer while waiting.
        loadTransfers();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * The picker starts at the field's current date, or at today when the field is blank. The
     * chosen day is written back as day/month/year, with the zero-based month raised by one.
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
            fromDateField.setText(dateFormat);
        }, year, month, day);

        InputUtils.configureDatePicker(dialog.getDatePicker(), dialog);
    }

    /**
     * Mirrors onFromDateClick for the to field; the two bounds are not checked against each other.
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


    @Override
    public final void onResult(String result, boolean isError) {
        // The shimmer is swapped for the list on every reply. Rows are built only when isError is
        // false.
        listView.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        if (!isError) {
            // Elements are kept unparsed, and TransferAdapter.getView reads each row's fields. If
            // the reply is not a JSON array, or an element is not an object, the list keeps only
            // what was added before the failure, possibly nothing, and the empty view then shows.
            ArrayList<JSONObject> items = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(result);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    items.add(jsonObject);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Each successful reply gets a new adapter that replaces the previous one. No item
            // click listener is set on this screen.
            TransferAdapter adapter = new TransferAdapter(this, items);
            listView.setAdapter(adapter);
        }
        // Also runs after an error; with no adapter or an empty one, ListView shows emptyView.
        listView.setEmptyView(emptyView);
    }

    /**
     * Reuses the fund request row layout but hides its toLayout section. tvFromBank holds the
     * other party's name, and tv1 labels the direction of the transfer.
     */
    public final class TransferAdapter extends ArrayAdapter<JSONObject> {
        public int layoutResource;
        public ArrayList<JSONObject> items;
        public Context context;

        public TransferAdapter(Context context, ArrayList<JSONObject> items) {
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
            RelativeLayout toLayout = (RelativeLayout) view.findViewById(R.id.toLayout);
            TextView tv1 = (TextView) view.findViewById(R.id.tv1);

            // Cleared first, so a row whose JSON lacks a required key shows blank fields instead
            // of the layout's default text.
            tvAmount.setText("");
            tvTransactionNumber.setText("");
            tvFromBank.setText("");
            tvToBank.setText("");
            tvStatus.setText("");
            tvRequestDate.setText("");

            JSONObject jsonObject = items.get(position);
            // Every key except txn_id is read with getString. If any is missing, the JSONException
            // jumps to the catch at the end and the row keeps only what was set so far. txn_id is
            // optional and defaults to empty.
            try {
                String transfer_date = jsonObject.getString("transfer_date");
                String transferer_id = jsonObject.getString("transferer_id");
                String txn_id = jsonObject.has("txn_id") ? jsonObject.getString("txn_id") : "";
                String amt = jsonObject.getString("amount");
                String status = jsonObject.getString("status");
                String transferer = jsonObject.getString("transferer");
                String downline_id = jsonObject.getString("downline_id");
                String receiver = jsonObject.getString("receiver");

                // A non-numeric amount shows as 0, and trailing zeros are stripped, so "250.00"
                // displays as "250".
                BigDecimal a;
                try {
                    a = new BigDecimal(amt);
                } catch (Exception e) {
                    a = BigDecimal.ZERO;
                }
                String amount = a.stripTrailingZeros().toPlainString();

                tvAmount.setText("\u20b9 " + amount);
                String requestDate;
                // Turns the 24-hour transfer timestamp into day/month/year with a 12-hour clock,
                // so 18:30:00 becomes 06:30:00 PM in an English locale. Any failure leaves the
                // date blank.
                try {
                    Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(transfer_date);
                    requestDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date);
                } catch (Exception e) {
                    e.printStackTrace();
                    requestDate = "";
                }
                tvRequestDate.setText(requestDate);
                // An empty txn_id leaves the transaction number view blank instead of showing a
                // bare "Tx. No. ".
                if (!txn_id.equals("")) {
                    tvTransactionNumber.setText("Tx. No. " + txn_id);
                }
                toLayout.setVisibility(View.GONE);
                // Only status "1" counts as a credit and shows green. Any other value, including
                // an empty one, shows as a debit in red.
                if (status.equals("1")) {
                    tvStatus.setTextColor(getResources().getColor(R.color.green));
                    tvStatus.setText(R.string.credit);
                } else {
                    tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                    tvStatus.setText(R.string.debit);
                }
                // A transferer other than AppUtils.NONE takes priority over a downline, and
                // transferer id "1" shows as ADMIN instead of a name. When both equal AppUtils.NONE,
                // tv1 keeps its layout text and tvFromBank stays empty.
                if (!transferer_id.equals(AppUtils.NONE)) {
                    tv1.setText(status.equals("1") ? "Credited by:" : "Debited by:");
                    tvFromBank.setText(transferer_id.equals("1") ? "ADMIN" : transferer);
                } else if (!downline_id.equals(AppUtils.NONE)) {
                    tv1.setText(status.equals("1") ? "Credited to:" : "Debited from:");
                    tvFromBank.setText(receiver);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return view;
        }
    }
}
