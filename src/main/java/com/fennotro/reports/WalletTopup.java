/*
 * Lists wallet top-up records for one downline member, with optional from and to dates. When
 * launched with a FundTransfer.Member in the "Details" extra, it titles itself with the member,
 * keeps the member's id and fires the search at once behind a shimmer placeholder. The date fields
 * are filled through pickers in dd/MM/yyyy form. The search turns them into yyyy-MM-dd and posts
 * them with the downline id through ApiCall. onResult builds a FundRequestAdapter from the
 * returned JSON array, and the adapter renders each record either as a bank fund request or as a
 * credit or debit transfer.
 */
package com.fennotro.reports;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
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

import androidx.appcompat.app.AppCompatActivity;

import core.TransactionType;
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
import com.fennotro.other_services.FundTransfer;

public class WalletTopup extends AppCompatActivity implements ApiResponseListener {

    public EditText fromDateField, toDateField;
    public Button searchButton;
    public ListView fundRequestList;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    /**
     * This stays empty unless onCreate finds a "Details" extra, in which case any search sends the
     * encoded empty id.
     */
    public String downlineId = "";

    /**
     * Opens a date picker on the date already in the from field, or on today when the field is
     * empty, and writes the picked date back as dd/MM/yyyy.
     */
    public void onFromDateClick(View view) {
        Calendar mcurrentDate = Calendar.getInstance();
        String strStartDate = fromDateField.getText().toString().trim();
        if (!InputUtils.textEquals(fromDateField, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(strStartDate);
            } catch (ParseException e) {
                date = InputUtils.handleParseError(e);
            }
            mcurrentDate.setTime(date);
        }
        // Calendar.MONTH is zero-based, and DatePickerDialog expects the same, so the month passes
        // through without adjustment.
        int mYear = mcurrentDate.get(Calendar.YEAR);
        int mMonth = mcurrentDate.get(Calendar.MONTH);
        int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog.OnDateSetListener datePickerDialog = (view1, year, monthOfYear, dayOfMonth) -> {
            Date strDate;
            try {
                // The picker reports a zero-based month, hence the +1, so day 5 in month index 2
                // becomes the text "5/3/" followed by the year.
                strDate = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
            } catch (ParseException e) {
                strDate = InputUtils.handleParseError(e);
            }
            // Parsing and then formatting pads day and month to two digits, so "5/3/…" is stored
            // as "05/03/…", the same form the field is parsed with above.
            String date = InputUtils.formatDate("dd/MM/yyyy", strDate);
            fromDateField.setText(date);
        };
        DatePickerDialog pickerDialog = new DatePickerDialog(WalletTopup.this, datePickerDialog, mYear, mMonth, mDay);
        InputUtils.configureDatePicker(pickerDialog.getDatePicker(), pickerDialog);
    }

    /**
     * Mirrors onFromDateClick, but reads from and writes to the to-date field.
     */
    public void onToDateClick(View view) {
        Calendar mcurrentDate = Calendar.getInstance();
        String strStartDate = toDateField.getText().toString().trim();
        if (!InputUtils.textEquals(toDateField, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(strStartDate);
            } catch (ParseException e) {
                date = InputUtils.handleParseError(e);
            }
            mcurrentDate.setTime(date);
        }
        int mYear = mcurrentDate.get(Calendar.YEAR);
        int mMonth = mcurrentDate.get(Calendar.MONTH);
        int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog.OnDateSetListener datePickerDialog = (view1, year, monthOfYear, dayOfMonth) -> {
            Date strDate;
            try {
                strDate = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
            } catch (ParseException e) {
                strDate = InputUtils.handleParseError(e);
            }
            String date = InputUtils.formatDate("dd/MM/yyyy", strDate);
            toDateField.setText(date);
        };
        DatePickerDialog pickerDialog = new DatePickerDialog(WalletTopup.this, datePickerDialog, mYear, mMonth, mDay);
        InputUtils.configureDatePicker(pickerDialog.getDatePicker(), pickerDialog);
    }

    /**
     * Each date field holding a dd/MM/yyyy date is rewritten as yyyy-MM-dd, so "05/03/…" becomes
     * "…-03-05". An empty or unparsable field leaves its value as the empty string.
     */
    public void onSearchClick(View view) {
        HashMap<String, String> params = new HashMap<>();
        String strStartDate = "", strEndDate = "";
        if (!InputUtils.textEquals(fromDateField, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateField.getText().toString().trim());
                strStartDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (!InputUtils.textEquals(toDateField, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateField.getText().toString().trim());
                strEndDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        InputUtils.putEncodedPair(strStartDate, params, "from_date", strEndDate, "to_date");
        params.put("downline_id", AppUtils.encode(downlineId));
        // This activity is passed as the response listener, so the server reply is handled in
        // onResult below.
        new ApiCall(WalletTopup.this, this, ApiUrls.MEMBER_WALLET_TOPUP, params, this, true).send();
    }

    @Override
    public void onResult(String result, boolean isError) {
        // The shimmer is hidden and the list shown for every reply, error or not, ending the
        // loading state that onCreate started.
        fundRequestList.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        if (!isError) {
            ArrayList<JSONObject> jsonValues = new ArrayList<>();
            try {
                // If the reply is not a JSON array, or one of its elements is not an object,
                // parsing stops in the catch, and only the objects read before the failure become
                // rows.
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonValues.add(jsonArray.getJSONObject(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A fresh adapter replaces the old one only on success. After an error the previous
            // rows stay, and if there were none the list has no adapter.
            FundRequestAdapter fundRequestAdapter = new FundRequestAdapter(WalletTopup.this, jsonValues);
            fundRequestList.setAdapter(fundRequestAdapter);
        }
        // ListView shows emptyView while its adapter is absent or has no rows, which covers a
        // failed first load as well as an empty array.
        fundRequestList.setEmptyView(emptyView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_topup);

        // This default title is replaced below by the member's name and display id when a member
        // was passed in.
        getSupportActionBar().setTitle(R.string.member_wallet_topup);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        fromDateField = findViewById(R.id.txtFromDate);
        toDateField = findViewById(R.id.txtToDate);
        searchButton = findViewById(R.id.btnSearch);
        fundRequestList = findViewById(R.id.lvFundRequest);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        // Keeps the soft keyboard hidden on arrival.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Intent intent = getIntent();
        // Without a "Details" extra, nothing loads until the user presses search, and downlineId
        // stays empty.
        if (intent.hasExtra("Details")) {
            FundTransfer.Member member = (FundTransfer.Member) intent.getSerializableExtra("Details");
            getSupportActionBar().setTitle(member.getFirstName() + " " + member.getLastName() + " (" + member.getDisplayID() + ")");
            downlineId = member.getID();

            // The shimmer stands in for the list until onResult reverses these two visibilities.
            fundRequestList.setVisibility(View.GONE);
            shimmerLayout.setVisibility(View.VISIBLE);
            // Fires the search button's click so results load without user action, while both date
            // fields are still empty.
            searchButton.performClick();
        }
        ViewUtils.applyClickEffect(searchButton, fromDateField, toDateField);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The action bar's Up arrow behaves like Back and closes this screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Adapts the parsed JSON records to list rows. Each getView call inflates a new row and fills
     * it from the record at that position.
     */
    public final class FundRequestAdapter extends ArrayAdapter<JSONObject> {

        public Context context;
        public int layoutResID;
        public ArrayList<JSONObject> data;

        public FundRequestAdapter(Context context, ArrayList<JSONObject> data) {
            super(context, R.layout.list_item_fund_request, data);
            this.context = context;
            this.layoutResID = R.layout.list_item_fund_request;
            this.data = data;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // The recycled view is not reused, so every call inflates anew. Inflating with a null
            // parent means the layout's root parameters are not applied.
            View listItem = LayoutInflater.from(context).inflate(layoutResID, null);

            TextView tvAmount = listItem.findViewById(R.id.tvAmount);
            TextView tvTransactionNumber = listItem.findViewById(R.id.tvTransactionNumber);
            TextView tvFromBank = listItem.findViewById(R.id.tvFromBank);
            TextView tvToBank = listItem.findViewById(R.id.tvToBank);
            TextView tvStatus = listItem.findViewById(R.id.tvStatus);
            TextView tvRequestDate = listItem.findViewById(R.id.tvRequestDate);

            RelativeLayout toLayout = listItem.findViewById(R.id.toLayout);
            TextView tv1 = listItem.findViewById(R.id.tv1);

            // Text is blanked first, so a record that aborts partway shows empty fields rather
            // than layout placeholders.
            tvAmount.setText("");
            tvTransactionNumber.setText("");
            tvFromBank.setText("");
            tvToBank.setText("");
            tvStatus.setText("");
            tvRequestDate.setText("");

            JSONObject json = data.get(position);
            try {
                // getString throws for any absent key, so a record lacking even one of these keys
                // jumps to the outer catch before anything is displayed.
                String strCreditAmount = json.getString("credit_amount"), strDebitAmount = json.getString("debit_amount"), strTransactionType = json.getString("transaction_type"), strRemark = json.getString("remark"), strCreatedAt = json.getString("created_at");
                String strFundTransferID = json.getString("fund_transfer_id"), strFundRequestID = json.getString("fund_request_id"), strDownlineID = json.getString("downline_id");
                String strDownlineCustomer = json.getString("downline_customer"), strTransfererID = json.getString("transferer_id"), strTransferer = json.getString("transferer"), strPaymentMode = json.getString("payment_mode"), strUTRNumber = json.getString("utr_number"), strUPITxnID = json.getString("upi_txn_id"), strUPIAppName = json.getString("upi_app_name"), strFromBankID = json.getString("from_bank_id"), strFromBank = json.getString("from_bank"), strToBank = json.getString("to_bank");

                BigDecimal creditAmount, debitAmount;
                try {
                    // An amount that is not a valid number, such as "" or "null", counts as zero
                    // instead of dropping the row.
                    creditAmount = new BigDecimal(strCreditAmount);
                } catch (Exception e) {
                    creditAmount = BigDecimal.ZERO;
                }

                try {
                    debitAmount = new BigDecimal(strDebitAmount);
                } catch (Exception e) {
                    debitAmount = BigDecimal.ZERO;
                }

                String date;
                try {
                    // created_at is read as 24-hour yyyy-MM-dd HH:mm:ss and shown as 12-hour time
                    // with a marker, so 14:05:09 appears as 02:05:09 PM. An unparsable value
                    // leaves the date blank.
                    Date rdt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(strCreatedAt);
                    date = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(rdt);
                } catch (Exception e) {
                    e.printStackTrace();
                    date = "";
                }
                tvRequestDate.setText(date);


                // Shows the credit amount when it is above zero and the debit amount otherwise.
                // Stripping zeros and using plain notation turns 150.00 into 150 and 1.50 into
                // 1.5, never into exponent form.
                tvAmount.setText("\u20B9 " + (creditAmount.compareTo(BigDecimal.ZERO) == 1 ? creditAmount : debitAmount).stripTrailingZeros().toPlainString());

                // A fund request shows its UTR reference, both banks and a green approved status.
                if (strTransactionType.equals(TransactionType.FUND_REQUEST.toString())) {
                    tvTransactionNumber.setText("Tx. No. " + strUTRNumber);
                    tvFromBank.setText(strFromBank);
                    tvToBank.setText(strToBank);
                    tvStatus.setTextColor(getResources().getColor(R.color.green));
                    tvStatus.setText(R.string.approved);
                } else if (strTransactionType.equals(TransactionType.FUND_TRANSFER.toString())) {
                    tvTransactionNumber.setText("FUND TRANSFER");
                    toLayout.setVisibility(View.GONE);

                    if (creditAmount.compareTo(BigDecimal.ZERO) == 1) {
                        tvStatus.setTextColor(getResources().getColor(R.color.green));
                        tvStatus.setText(R.string.credit);
                    } else {
                        tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                        tvStatus.setText(R.string.debit);
                    }

                    tv1.setText(creditAmount.compareTo(BigDecimal.ZERO) == 1 ? "Credited by:" : "Debited by:");
                    tvFromBank.setText(strTransfererID.equals("1") ? "ADMIN" : strTransferer);
                }
            } catch (Exception e) {
                // Any failure leaves the row with whatever had been set before it and still
                // returns it, so one bad record never breaks the list.
                e.printStackTrace();
            }
            return listItem;

        }
    }
}
