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
import app.core.ViewUtils;
import app.util.InputUtils;

/**
 * Wallet credits and debits between the distributor and its members, between two dates. Started
 * with the isSelfReport extra set to true, it lists the credits and debits made to the signed-in
 * account instead. Each row shows the amount, credit or debit, the other party, the transaction
 * number and the date.
 */
public class MemberCreditDebit extends AppCompatActivity implements ApiResponseListener {

    public EditText fromDateField, toDateField;
    public ListView listView;
    public Button searchButton;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;
    /** True when the report is of the signed-in account's own credits and debits. */
    public Boolean isSelfReport = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_credit_debit);

        isSelfReport = getIntent().getBooleanExtra("isSelfReport", false);

        getSupportActionBar().setTitle(isSelfReport ? R.string.credit_debit_report : R.string.member_credit_debit_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        fromDateField = findViewById(R.id.txtFromDate);
        toDateField = findViewById(R.id.txtToDate);
        listView = findViewById(R.id.lvTransactionList);
        searchButton = findViewById(R.id.btnSearch);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        fromDateField.setOnClickListener(v -> pickDate(fromDateField));
        toDateField.setOnClickListener(v -> pickDate(toDateField));
        searchButton.setOnClickListener(v -> loadReport());

        loadReport();

        ViewUtils.applyClickEffect(searchButton, fromDateField, toDateField);
    }

    /**
     * Asks for the report of the dates in the fields, hiding the list behind the shimmer until the
     * reply comes. Dates go from dd/MM/yyyy to yyyy-MM-dd; a blank field is sent empty (no bound).
     */
    public final void loadReport() {
        listView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        HashMap<String, String> data = new HashMap<>();
        data.put("from_date", AppUtils.encode(toServerDate(fromDateField)));
        data.put("to_date", AppUtils.encode(toServerDate(toDateField)));
        data.put("self", AppUtils.encode(isSelfReport ? "1" : "0"));

        new ApiCall(this, this, ApiUrls.MEMBER_CREDIT_DEBIT_REPORT, data, this, true).send();
    }

    /** The field's dd/MM/yyyy date as yyyy-MM-dd, or "" when it is blank or not a date. */
    public final String toServerDate(EditText field) {
        if (InputUtils.textEquals(field, "")) {
            return "";
        }
        try {
            Date date = new SimpleDateFormat("dd/MM/yyyy").parse(field.getText().toString().trim());
            return new SimpleDateFormat("yyyy-MM-dd").format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Opens a date picker on the field's date (today when it is blank) and writes the chosen date
     * back as dd/MM/yyyy.
     */
    public final void pickDate(EditText field) {
        Calendar calendar = Calendar.getInstance();
        if (!InputUtils.textEquals(field, "")) {
            try {
                calendar.setTime(new SimpleDateFormat("dd/MM/yyyy").parse(field.getText().toString().trim()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // DatePicker months are zero-based, hence month + 1.
        DatePickerDialog dialog = new DatePickerDialog(this, (view, year, month, dayOfMonth) -> {
            Calendar chosen = Calendar.getInstance();
            chosen.set(year, month, dayOfMonth);
            field.setText(InputUtils.formatDate("dd/MM/yyyy", chosen.getTime()));
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        InputUtils.configureDatePicker(dialog.getDatePicker(), dialog);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Fills the list from the reply's array. A malformed entry ends the reading, keeping the
     * entries before it. On a failed request the shimmer is hidden too, and the list shown.
     */
    @Override
    public final void onResult(String result, boolean isError) {
        listView.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        if (!isError) {
            ArrayList<JSONObject> items = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(result);
                for (int i = 0; i < array.length(); i++) {
                    items.add(array.getJSONObject(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            listView.setAdapter(new CreditDebitAdapter(this, items));
        }
        listView.setEmptyView(emptyView);
    }

    /**
     * One row per credit or debit, in the fund-request row layout: tvFromBank carries the other
     * party, tv1 its label and tvToBank the remark; the second bank block (toLayout) is hidden.
     */
    public final class CreditDebitAdapter extends ArrayAdapter<JSONObject> {
        public Context context;
        public ArrayList<JSONObject> items;

        public CreditDebitAdapter(Context context, ArrayList<JSONObject> items) {
            super(context, R.layout.list_item_fund_request, items);
            this.context = context;
            this.items = items;
        }

        @NonNull
        @Override
        public final View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_fund_request, null);

            TextView tvAmount = view.findViewById(R.id.tvAmount);
            TextView tvTransactionNumber = view.findViewById(R.id.tvTransactionNumber);
            TextView tvFromBank = view.findViewById(R.id.tvFromBank);
            TextView tvToBank = view.findViewById(R.id.tvToBank);
            TextView tvStatus = view.findViewById(R.id.tvStatus);
            TextView tvRequestDate = view.findViewById(R.id.tvRequestDate);
            RelativeLayout toLayout = view.findViewById(R.id.toLayout);
            TextView tv1 = view.findViewById(R.id.tv1);

            tvAmount.setText("");
            tvTransactionNumber.setText("");
            tvFromBank.setText("");
            tvToBank.setText("");
            tvStatus.setText("");
            tvRequestDate.setText("");
            toLayout.setVisibility(View.GONE);

            JSONObject row = items.get(position);
            try {
                boolean isCredit = row.getString("status").equals("1");

                // A non-numeric amount shows as 0; "100.00" shows as "100".
                BigDecimal amount;
                try {
                    amount = new BigDecimal(row.getString("amount"));
                } catch (Exception e) {
                    amount = BigDecimal.ZERO;
                }
                tvAmount.setText("\u20b9 " + amount.stripTrailingZeros().toPlainString());

                if (isCredit) {
                    tvStatus.setTextColor(getResources().getColor(R.color.green));
                    tvStatus.setText(R.string.credit);
                } else {
                    tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                    tvStatus.setText(R.string.debit);
                }

                // In the member report the other party is the member; in the self report it is
                // whoever moved the balance.
                if (isSelfReport) {
                    tv1.setText(isCredit ? "Credited by:" : "Debited by:");
                } else {
                    tv1.setText(isCredit ? "Credited to:" : "Debited from:");
                }
                tvFromBank.setText(row.getString("name") + " (" + row.getString("customer_display_id") + ")");

                String txnId = row.optString("txn_id", "");
                if (!txnId.equals("")) {
                    tvTransactionNumber.setText("Tx. No. " + txnId);
                }
                tvToBank.setText(row.optString("remark", ""));

                try {
                    Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(row.getString("created_at"));
                    tvRequestDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date));
                } catch (ParseException e) {
                    tvRequestDate.setText(row.getString("created_at"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return view;
        }
    }
}
