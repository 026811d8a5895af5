/*
 * Fetches the current customer's wallet transactions from the report endpoint and lists them with
 * signed amounts and opening and closing balances. onCreate binds the views, fills both date
 * fields with today, shows a shimmer and starts the first load, either for one recharge_id passed
 * in the intent or for the filter fields. onSearchClick reloads with the filters, and the two date
 * handlers only rewrite the dd/MM/yyyy text that loadTransactions later parses. ApiCall delivers
 * the reply to onResult on this activity, which turns the JSON array into string maps for
 * ReportAdapter. ReportAdapter.getView picks a section layout from transaction_type and derives
 * each row's balances with BigDecimal.
 */
package com.fennotro.reports;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ToggleState;
import app.core.TransactionStatus;
import core.TransactionType;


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
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.InputUtils;

/**
 * The activity is its own ApiResponseListener. loadTransactions passes this to ApiCall as the
 * listener, so every reply, including network failures flagged by isNetwork, comes back through
 * onResult on this same instance.
 */
public class TransactionReport extends AppCompatActivity implements ApiResponseListener {

    /**
     * onCreate binds these from the layout, and they are null until it has run. Both date fields
     * hold dd/MM/yyyy text: the pickers write it, loadTransactions parses it with the same
     * pattern, and number is read into the request by InputUtils.putText.
     */
    public EditText txtFromDate, txtToDate, number;
    /**
     * onCreate hides lvReport behind shimmerLayout. onResult swaps them back and attaches
     * emptyView, which the ListView shows in place of the rows whenever its adapter is empty or
     * missing.
     */
    public ListView lvReport;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    /**
     * Opens a date picker seeded from the current From text, or from the present moment when the
     * field is empty, and writes the chosen day back into the field. It does not reload the list.
     */
    public void onFromDateClick(View view) {
        // Calendar.getInstance starts at the current moment and stays the seed when the field is
        // empty.
        Calendar calendar = Calendar.getInstance();
        if(!InputUtils.textEquals(txtFromDate, "")) {
            try {
                // SimpleDateFormat is lenient by default, so text with an out-of-range day or
                // month rolls over into a later date instead of reaching the catch. Only text that
                // does not match the pattern at all falls back.
                calendar.setTime(new SimpleDateFormat("dd/MM/yyyy").parse(txtFromDate.getText().toString().trim()));
            } catch (ParseException e) {
                // If the field text does not parse as dd/MM/yyyy, the picker starts at the date
                // InputUtils.handleParseError returns.
                calendar.setTime(InputUtils.handleParseError(e));
            }
        }
        // Calendar.MONTH is zero-based, which is also what DatePickerDialog expects, so the three
        // values pass through unchanged.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // The listener gets the month zero-based, hence the m + 1 when the text is rebuilt below.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (datePicker, y, m, d) -> {
            Date date;
            try {
                // The rebuilt text is unpadded, e.g. d = 5 and m = 2 give 5/3/y, which the
                // dd/MM/yyyy parser still accepts. The Date is then given to InputUtils.formatDate
                // with the dd/MM/yyyy pattern before it reaches the field.
                date = new SimpleDateFormat("dd/MM/yyyy").parse(d + "/" + (m + 1) + "/" + y);
            } catch (ParseException e) {
                date = InputUtils.handleParseError(e);
            }
            String dateString = InputUtils.formatDate("dd/MM/yyyy", date);
            // Only the field text changes. The list keeps its rows until onSearchClick calls
            // loadTransactions.
            txtFromDate.setText(dateString);
        }, year, month, day);

        DatePicker datePicker = datePickerDialog.getDatePicker();

        // The dialog and its picker go to InputUtils.configureDatePicker. This method does not
        // call show on the dialog itself, so whatever displays it and sets any limits on the
        // picker happens there.
        InputUtils.configureDatePicker(datePicker, datePickerDialog);
    }

    /**
     * Works like onFromDateClick but on the To field. Both must keep the dd/MM/yyyy pattern,
     * because loadTransactions parses both fields with it.
     */
    public void onToDateClick(View view) {
        Calendar calendar = Calendar.getInstance();
        if(!InputUtils.textEquals(txtToDate, "")) {
            try {
                calendar.setTime(new SimpleDateFormat("dd/MM/yyyy").parse(txtToDate.getText().toString().trim()));
            } catch (ParseException e) {
                calendar.setTime(InputUtils.handleParseError(e));
            }
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Same zero-based month correction as the From picker: the listener's m is one less than
        // the calendar month written into the text.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (datePicker, y, m, d) -> {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(d + "/" + (m + 1) + "/" + y);
            } catch (ParseException e) {
                date = InputUtils.handleParseError(e);
            }
            String dateString = InputUtils.formatDate("dd/MM/yyyy", date);
            txtToDate.setText(dateString);
        }, year, month, day);

        DatePicker datePicker = datePickerDialog.getDatePicker();

        InputUtils.configureDatePicker(datePicker, datePickerDialog);
    }

    /**
     * Builds the request parameters and sends them to ApiUrls.TRANSACTION_REPORT_URL. The reply
     * arrives later in onResult. A non-null rechargeId asks for that one recharge and ignores the
     * number and date fields. A null rechargeId sends the filter fields instead.
     */
    public final void loadTransactions (String rechargeId, Boolean isShowProgress) {
        HashMap<String, String> params = new HashMap<>();
        // The customer id from AppUtils is sent in both modes. Every value passes through
        // AppUtils.encode before it is put into the map.
        params.put("id", AppUtils.encode(AppUtils.customerId));
        if (rechargeId != null) {
            params.put("recharge_id", AppUtils.encode(rechargeId));
        } else {
            // InputUtils.putText decides what, if anything, is stored under number from the number
            // field.
            InputUtils.putText(number, params, "number");

            // Starts empty, so a blank field or one that fails to parse still sends a from_date
            // key holding an encoded empty string.
            String fromDate = "";
            if(!InputUtils.textEquals(txtFromDate, "")) {
                try {
                    Date date = new SimpleDateFormat("dd/MM/yyyy").parse(txtFromDate.getText().toString().trim());
                    // The dd/MM/yyyy text shown to the user is re-emitted as yyyy-MM-dd for the
                    // request. Day, month and year keep their values but are sent year first.
                    fromDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
                } catch (ParseException e) {
                    // On a parse failure only the stack trace is printed. fromDate keeps its empty
                    // value and the request is still sent.
                    e.printStackTrace();
                }
            }

            String toDate = "";
            if(!InputUtils.textEquals(txtToDate, "")) {
                try {
                    Date date = new SimpleDateFormat("dd/MM/yyyy").parse(txtToDate.getText().toString().trim());
                    // Same conversion and failure handling as fromDate, applied to the To field.
                    toDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            // In filter mode both date keys are always present, even when their values are empty.
            params.put("from_date", AppUtils.encode(fromDate));
            params.put("to_date", AppUtils.encode(toDate));
        }
        // This activity is passed both as the context and as the response listener. isShowProgress
        // comes from the caller: onCreate passes false while the shimmer is visible, and
        // onSearchClick passes true.
        new ApiCall(this, this, ApiUrls.TRANSACTION_REPORT_URL, params, this, isShowProgress).send();
    }

    /**
     * Takes the ApiCall reply. When isNetwork is true, lvReport keeps whatever adapter it already
     * had. Otherwise a new ReportAdapter replaces it, even when the parsed list is empty.
     */
    @Override
    public final void onResult(String result, boolean isNetwork) {
        // The list is shown and the shimmer hidden before parsing. Even an error (isNetwork true)
        // or a body that fails to parse ends the loading state.
        lvReport.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        // Only a result with isNetwork false is parsed.
        if (!isNetwork) {
            // Each array element becomes one HashMap keyed by field name. ReportAdapter.getView
            // reads these same keys back, so a key renamed here must also be renamed there.
            ArrayList<HashMap<String, String>> list = new ArrayList<>();
            try {
                // The body must be a top-level JSON array. An object or malformed text throws
                // JSONException before the loop, which leaves list empty so the empty view
                // appears.
                JSONArray jsonArray = new JSONArray(result);
                for (int i=0; i < jsonArray.length(); i++) {
                    // getString throws when a key is missing, and the catch sits outside the loop.
                    // The first element missing any field read below therefore ends parsing, and
                    // only the elements before it are kept and shown.
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // With org.json a JSON null comes back as the text null. That text later fails
                    // BigDecimal parsing in getView and falls back to zero.
                    String walletId = jsonObject.getString("wallet_id");
                    String creditAmount = jsonObject.getString("credit_amount");
                    String debitAmount = jsonObject.getString("debit_amount");
                    String walletBalance = jsonObject.getString("wallet_balance");
                    String txnType = jsonObject.getString("transaction_type");
                    String requestId = jsonObject.getString("fund_request_id");
                    String transferId = jsonObject.getString("fund_transfer_id");
                    String rechargeId = jsonObject.getString("recharge_id");
                    String surchargeCommission = jsonObject.getString("commission");
                    String surcharge = jsonObject.getString("surcharge");
                    String operatorId = jsonObject.getString("operator_id");
                    String number = jsonObject.getString("number");
                    String rechargeAmount = jsonObject.getString("recharge_amount");
                    String rechargeDate = jsonObject.getString("recharge_date");
                    String operatorName = jsonObject.getString("operator_name");
                    String rechargeStatus = jsonObject.getString("recharge_status");
                    String apiMessage = jsonObject.getString("api_message");
                    String operatorRef = jsonObject.getString("operator_reference");
                    String requestDate = jsonObject.getString("request_date");
                    String requestAmount = jsonObject.getString("request_amount");
                    String utrNumber = jsonObject.getString("utr_number");
                    String requestStatus = jsonObject.getString("request_status");
                    String transferDate = jsonObject.getString("transfer_date");
                    String transferAmount = jsonObject.getString("transfer_amount");
                    String transferStatus = jsonObject.getString("transfer_status");
                    // The downline_id value is kept under its own key. getView compares it with
                    // AppUtils.customerId to decide the sign of a fund transfer.
                    String userType = jsonObject.getString("downline_id");
                    String userName = jsonObject.getString("member_name");
                    String operatorLogo = jsonObject.getString("icon");
                    String date = jsonObject.getString("created_at");

                    HashMap<String, String> map = new HashMap<>();
                    map.put("wallet_id", walletId);
                    map.put("credit_amount", creditAmount);
                    map.put("debit_amount", debitAmount);
                    map.put("wallet_balance", walletBalance);
                    map.put("transaction_type", txnType);
                    map.put("fund_request_id", requestId);
                    map.put("fund_transfer_id", transferId);
                    map.put("recharge_id", rechargeId);
                    map.put("commission", surchargeCommission);
                    map.put("surcharge", surcharge);
                    map.put("operator_id", operatorId);
                    map.put("number", number);
                    map.put("recharge_amount", rechargeAmount);
                    map.put("recharge_date", rechargeDate);
                    map.put("operator_name", operatorName);
                    map.put("recharge_status", rechargeStatus);
                    map.put("api_message", apiMessage);
                    map.put("operator_reference", operatorRef);
                    map.put("request_date", requestDate);
                    map.put("request_amount", requestAmount);
                    map.put("utr_number", utrNumber);
                    map.put("request_status", requestStatus);
                    map.put("transfer_date", transferDate);
                    map.put("transfer_amount", transferAmount);
                    map.put("transfer_status", transferStatus);
                    map.put("downline_id", userType);
                    map.put("member_name", userName);
                    // The icon field is stored under operator_image, the key getView passes to
                    // AppUtils.loadImage. Changing one side without the other loses the operator
                    // logo.
                    map.put("operator_image", operatorLogo);
                    map.put("created_at", date);
                    list.add(map);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The adapter is built after the try block, so a list cut short by a JSONException is
            // still displayed.
            ReportAdapter adapter = new ReportAdapter(this, list);
            lvReport.setAdapter(adapter);
        }

        // This runs on every reply, including network errors. If the first load fails, lvReport
        // has no adapter and the empty view shows instead of the list.
        lvReport.setEmptyView(emptyView);
    }

    /**
     * Binds the views and sets up the action bar. It then pre-fills both date fields with today,
     * shows the shimmer and starts the first load. The fields must be bound before
     * loadTransactions runs, because filter mode reads them.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_report);

        txtFromDate = findViewById(R.id.txtFromDate);
        txtToDate = findViewById(R.id.txtToDate);
        Button btnSearch = findViewById(R.id.btnSearch);
        lvReport = findViewById(R.id.lvReport);
        number = findViewById(R.id.txtNumber);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        getSupportActionBar().setTitle(R.string.transaction_report);
        // Enabling home-as-up makes the action bar's up arrow call onSupportNavigateUp below.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Both fields start at today in the same dd/MM/yyyy pattern the pickers write. A search
        // made without touching the pickers therefore sends today as both from_date and to_date.
        txtFromDate.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        txtToDate.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));

        // The list stays hidden behind the shimmer until onResult receives a result.
        lvReport.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        // null selects filter mode in loadTransactions. A recharge_id extra in the starting intent
        // switches the first load to that single recharge.
        String rechargeId = null;

        Intent i = getIntent();
        if (i.hasExtra("recharge_id")) {
            rechargeId = i.getStringExtra("recharge_id");
        }

        // The first load passes false for the progress flag. The shimmer shown above marks the
        // loading state until onResult hides it.
        loadTransactions(rechargeId, false);
    }

    /**
     * Always runs in filter mode, so a recharge_id from the intent is not reused. The shimmer is
     * not shown again, so the current rows stay visible until onResult replaces the adapter.
     */
    public void onSearchClick(View view) {
        loadTransactions(null, true);
    }

    /**
     * Up navigation is handled as a back press, and the super result is still returned.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Renders one row per transaction map. Each row shows at most one section layout, chosen by
     * transaction_type, plus shared views for status, amount, reference and the opening, change
     * and closing balances.
     */
    public final class ReportAdapter extends ArrayAdapter<HashMap<String, String>> {

        /**
         * items is the list handed to the constructor. getView reads rows from it by position, so
         * it must hold the same entries the ListView counts.
         */
        public ArrayList<HashMap<String, String>> items;
        public Context context;
        public int resource;

        /**
         * The row layout is fixed to transaction_report_view. It is given to ArrayAdapter and also
         * kept in resource for inflation in getView.
         */
        public ReportAdapter (Context c, ArrayList<HashMap<String, String>> list) {
            super(c, R.layout.transaction_report_view, list);
            context = c;
            resource = R.layout.transaction_report_view;
            items = list;
        }

        /**
         * Builds a row for pos from scratch. All section layouts are hidden first, then one branch
         * keyed on transaction_type fills the shared views and reveals its own section. Finally
         * the amount and reference are written for every type.
         */
        @Override
        public final View getView (int pos, View view, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflating with a null parent means the root's XML layout parameters are not resolved
            // against the list. A new row is made on every call.
            View v = inflater.inflate(resource, null);

            TextView tvStatus = v.findViewById(R.id.tvStatus);
            TextView tvRechargeAmount = v.findViewById(R.id.tvRechargeAmount);
            ImageView ivOperator = v.findViewById(R.id.ivOperator);
            TextView tvNumber = v.findViewById(R.id.tvNumber);
            TextView tvOperator = v.findViewById(R.id.tvOperator);
            TextView tvRechargeDate = v.findViewById(R.id.tvRechargeDate);
            TextView tvCommissionLabel = v.findViewById(R.id.tvCommissionLabel);
            TextView tvCommission = v.findViewById(R.id.tvCommission);
            TextView tvApiMsg = v.findViewById(R.id.tvApiMessage);
            TextView tvReferenceNo = v.findViewById(R.id.tvReferenceNo);
            TextView tvOpeningBalance = v.findViewById(R.id.tvOpeningBalance);
            TextView tvBalance = v.findViewById(R.id.tvBalance);
            TextView tvClosingBalance = v.findViewById(R.id.tvClosingBalance);
            RelativeLayout operatorLayout = v.findViewById(R.id.operator_view);
            RelativeLayout fundRequestLayout = v.findViewById(R.id.fund_request_view);
            RelativeLayout fundTransferLayout = v.findViewById(R.id.fund_transfer_view);
            TextView tvFundRequestDate = v.findViewById(R.id.tvFundRequestDate);
            TextView tvFundTransferDate = v.findViewById(R.id.tvFundTransferDate);
            TextView tvBalanceLabel = v.findViewById(R.id.tvBalanceLabel);
            TextView tvCustomerName = v.findViewById(R.id.tvCustomerName);
            TextView tvCommissionRupee = v.findViewById(R.id.tvCommissionRupee);
            RelativeLayout cashbackLayout = v.findViewById(R.id.cashback_view);
            TextView tvCashbackDate = v.findViewById(R.id.tvCashbackDate);
            RelativeLayout accountActivationLayout = v.findViewById(R.id.account_activation_view);
            TextView tvActivationDate = v.findViewById(R.id.tvActivationDate);
            RelativeLayout manualLayout = v.findViewById(R.id.manual_view);
            TextView tvManualDate = v.findViewById(R.id.tvManualDate);
            RelativeLayout commissionLayout = v.findViewById(R.id.commission_view);
            TextView tvCommissionDate = v.findViewById(R.id.tvCommissionDate);
            RelativeLayout surchargeLayout = v.findViewById(R.id.surcharge_view);
            TextView tvSurchargeDate = v.findViewById(R.id.tvSurchargeDate);
            RelativeLayout refundCommissionLayout = v.findViewById(R.id.refund_commission_view);
            TextView tvRefundCommissionDate = v.findViewById(R.id.tvRefundCommissionDate);
            RelativeLayout refundSurchargeLayout = v.findViewById(R.id.refund_surcharge_view);
            TextView tvRefundSurchargeDate = v.findViewById(R.id.tvRefundSurchargeDate);
            RelativeLayout aepsCreditLayout = v.findViewById(R.id.aeps_credit_view);
            TextView tvAEPSCreditDate = v.findViewById(R.id.tvAEPSCreditDate);
            RelativeLayout onlinePaymentLayout = v.findViewById(R.id.online_payment_view);
            TextView tvOPDate = v.findViewById(R.id.tvOPDate);
            RelativeLayout shoppingPaymentLayout = v.findViewById(R.id.shopping_payment_view);
            TextView tvSPDate = v.findViewById(R.id.tvSPDate);
            RelativeLayout iftChargesLayout = v.findViewById(R.id.ift_charges_view);
            TextView tvIFTChargesDate = v.findViewById(R.id.tvIFTChargesDate);
            RelativeLayout iftLayout = v.findViewById(R.id.ift_view);
            TextView tvIFTDate = v.findViewById(R.id.tvIFTDate);
            RelativeLayout panApplicationLayout = v.findViewById(R.id.pan_application_view);
            TextView tvApplicationDate = v.findViewById(R.id.tvApplicationDate);
            RelativeLayout refundOnlinePaymentLayout = v.findViewById(R.id.refund_online_payment_view);
            TextView tvRefundOPDate = v.findViewById(R.id.tvRefundOPDate);
            RelativeLayout formChargeLayout = v.findViewById(R.id.form_charge_view);
            TextView tvFormChargeDate = v.findViewById(R.id.tvFormChargeDate);
            RelativeLayout formChargeRefundLayout = v.findViewById(R.id.form_charge_refund_view);
            TextView tvFormChargeRefundDate = v.findViewById(R.id.tvFormChargeRefundDate);
            RelativeLayout pgChargesLayout = v.findViewById(R.id.pg_charges_view);
            TextView tvPGChargesDate = v.findViewById(R.id.tvPGChargesDate);
            // These two labels get text only in the COMMISSION and REFUND_COMMISSION branches.
            // Every other type leaves the layout's own text.
            TextView tvCommissionLabel1 = v.findViewById(R.id.tvCommissionLabel1);
            TextView tvCommissionLabel2 = v.findViewById(R.id.tvCommissionLabel2);

            // onResult puts every key read below into each map it builds, so these lookups return
            // the parsed strings, possibly the text null.
            HashMap<String, String> map = items.get(pos);
            String walletId = map.get("wallet_id");
            String creditAmount = map.get("credit_amount");
            String debitAmount = map.get("debit_amount");
            String walletBalance = map.get("wallet_balance");
            String txnType = map.get("transaction_type");
            String requestId = map.get("fund_request_id");
            String transferId = map.get("fund_transfer_id");
            String rechargeId = map.get("recharge_id");
            String surchargeCommission = map.get("commission");
            String surcharge = map.get("surcharge");
            String operatorId = map.get("operator_id");
            String number = map.get("number");
            String rechargeAmount = map.get("recharge_amount");
            String rechargeDate = map.get("recharge_date");
            String operatorName = map.get("operator_name");
            String rechargeStatus = map.get("recharge_status");
            String apiMessage = map.get("api_message");
            String operatorRef = map.get("operator_reference");
            String requestDate = map.get("request_date");
            String requestAmount = map.get("request_amount");
            String utrNumber = map.get("utr_number");
            String requestStatus = map.get("request_status");
            String transferDate = map.get("transfer_date");
            String transferAmount = map.get("transfer_amount");
            String transferStatus = map.get("transfer_status");
            String userType = map.get("downline_id");
            String userName = map.get("member_name");
            String operatorLogo = map.get("operator_image");
            String date = map.get("created_at");

            // Only the recharge and fund request branches assign a reference. Every other type,
            // and an unmatched one, leaves this empty, which clears tvReferenceNo at the end.
            String referenceNo = "";

            // Every section layout starts hidden, and each branch below reveals only its own. A
            // transaction_type matching no branch leaves all of them hidden, with amount zero and
            // the status view as inflated.
            operatorLayout.setVisibility(View.GONE);
            fundRequestLayout.setVisibility(View.GONE);
            fundTransferLayout.setVisibility(View.GONE);
            cashbackLayout.setVisibility(View.GONE);
            accountActivationLayout.setVisibility(View.GONE);
            manualLayout.setVisibility(View.GONE);
            commissionLayout.setVisibility(View.GONE);
            surchargeLayout.setVisibility(View.GONE);
            refundSurchargeLayout.setVisibility(View.GONE);
            refundCommissionLayout.setVisibility(View.GONE);
            aepsCreditLayout.setVisibility(View.GONE);
            onlinePaymentLayout.setVisibility(View.GONE);
            shoppingPaymentLayout.setVisibility(View.GONE);
            iftChargesLayout.setVisibility(View.GONE);
            iftLayout.setVisibility(View.GONE);
            panApplicationLayout.setVisibility(View.GONE);
            refundOnlinePaymentLayout.setVisibility(View.GONE);
            formChargeLayout.setVisibility(View.GONE);
            formChargeRefundLayout.setVisibility(View.GONE);
            pgChargesLayout.setVisibility(View.GONE);

            // amount feeds tvRechargeAmount at the end. A branch whose source amount fails to
            // parse sets it to zero.
            BigDecimal amount = BigDecimal.ZERO;
            BigDecimal closingBalance = BigDecimal.ZERO;

            try {
                // closingBalance is this row's reported wallet_balance and is shown as the closing
                // value. Opening balances are worked backwards from it. A value that fails to
                // parse leaves zero.
                closingBalance = new BigDecimal(walletBalance);
            } catch (Exception ignored) {
            }

            // RECHARGE and CREDIT_RECHARGE share this branch. Checks inside it split the two types
            // where the balance arithmetic differs.
            if (txnType.equals(TransactionType.RECHARGE.toString()) || txnType.equals(TransactionType.CREDIT_RECHARGE.toString())) {
                operatorLayout.setVisibility(View.VISIBLE);

                try {
                    amount = new BigDecimal(rechargeAmount);
                } catch (Exception e) {
                    amount = BigDecimal.ZERO;
                }

                Date txnDate = new Date();
                try {
                    // The server timestamp is parsed as 24-hour yyyy-MM-dd HH:mm:ss and shown in
                    // 12-hour form with an AM/PM marker, so hour 14 appears as 02 PM. If parsing
                    // fails, txnDate keeps the current time from new Date().
                    txnDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rechargeDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                tvRechargeDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(txnDate));

                AppUtils.loadImage(context, ivOperator, operatorLogo);

                tvNumber.setText(number);
                tvOperator.setText(operatorName);
                tvApiMsg.setText(apiMessage);

                BigDecimal commissionAmount = BigDecimal.ZERO;
                BigDecimal surchargeAmount;
                // adjustedBalance becomes the closing balance shown for recharges. It stays at its
                // starting zero until the surcharge or commission branch assigns it.
                BigDecimal adjustedBalance = BigDecimal.ZERO;
                BigDecimal balance;

                try {
                    commissionAmount = new BigDecimal(surchargeCommission);
                } catch (Exception ignored) {
                }

                try {
                    surchargeAmount = new BigDecimal(surcharge);
                } catch (Exception ignored) {
                    surchargeAmount = BigDecimal.ZERO;
                }

                // adjustedBalance is still zero here, so this tests whether the surcharge is
                // positive. A zero, negative or unparseable surcharge shows the commission
                // instead.
                if (surchargeAmount.compareTo(adjustedBalance) == 1) {
                    tvCommissionLabel.setText(R.string.surcharge);

                    InputUtils.setScaledText(surchargeAmount, 2, RoundingMode.HALF_UP, tvCommission);

                    // With a surcharge, the change is the recharge amount plus the surcharge.
                    // Example: RECHARGE, amount 100, surcharge 5, wallet_balance 495 give balance
                    // 105 and adjustedBalance 495 - 5 = 490.
                    balance = amount.add(surchargeAmount);

                    if (txnType.equals(TransactionType.RECHARGE.toString())) {
                        // RECHARGE subtracts the surcharge from the reported wallet balance, and
                        // CREDIT_RECHARGE adds it.
                        adjustedBalance = closingBalance.subtract(surchargeAmount);
                    } else if (txnType.equals(TransactionType.CREDIT_RECHARGE.toString())) {
                        adjustedBalance = closingBalance.add(surchargeAmount);
                    }

                    InputUtils.setTextColorRes(context, android.R.color.holo_red_dark, tvCommissionRupee);
                    InputUtils.setTextColorRes(context, android.R.color.holo_red_dark, tvCommission);
                } else {
                    tvCommissionLabel.setText(R.string.commission);

                    InputUtils.setScaledText(commissionAmount, 2, RoundingMode.HALF_UP, tvCommission);

                    // With commission, the change is the recharge amount minus the commission.
                    // Example: RECHARGE, amount 100, commission 2, wallet_balance 498 give balance
                    // 98 and adjustedBalance 498 + 2 = 500.
                    balance = amount.subtract(commissionAmount);

                    if (txnType.equals(TransactionType.RECHARGE.toString())) {
                        // RECHARGE adds the commission to the reported wallet balance, and
                        // CREDIT_RECHARGE subtracts it. This mirrors the surcharge case with the
                        // signs swapped.
                        adjustedBalance = closingBalance.add(commissionAmount);
                    } else if (txnType.equals(TransactionType.CREDIT_RECHARGE.toString())) {
                        adjustedBalance = closingBalance.subtract(commissionAmount);
                    }

                    InputUtils.setTextColorRes(context, R.color.green, tvCommissionRupee);
                    InputUtils.setTextColorRes(context, R.color.green, tvCommission);
                }

                // The sign of the change follows the recharge status and the transaction type
                if (rechargeStatus.equals(TransactionStatus.SUCCESS.toString())) {
                    tvStatus.setTextColor(context.getResources().getColor(R.color.green));
                    tvStatus.setText(R.string.success);

                    // SUCCESS negates the change for both types, so the 98 from the commission
                    // example becomes -98.
                    balance = balance.multiply(new BigDecimal(-1));
                } else if (rechargeStatus.equals(TransactionStatus.FAILED.toString())) {
                    InputUtils.setStatusText(context, android.R.color.holo_red_dark, tvStatus, R.string.failed);

                    // On FAILED, RECHARGE is negated like SUCCESS, while CREDIT_RECHARGE keeps its
                    // positive sign.
                    if (txnType.equals(TransactionType.RECHARGE.toString())) {
                        balance = balance.multiply(new BigDecimal(-1));
                    } else if (!txnType.equals(TransactionType.CREDIT_RECHARGE.toString())) {
                        balance = BigDecimal.ZERO;
                    }
                } else if (rechargeStatus.equals(TransactionStatus.PENDING.toString())) {
                    tvStatus.setTextColor(context.getResources().getColor(R.color.yellow));
                    tvStatus.setText(R.string.pending);
                    // PENDING negates for both types, the same as SUCCESS.
                    balance = balance.multiply(new BigDecimal(-1));
                } else if (rechargeStatus.equals(TransactionStatus.REFUND.toString())) {
                    InputUtils.setStatusText(context, R.color.blue, tvStatus, R.string.refund);
                    // REFUND follows the FAILED rule: RECHARGE is negated and CREDIT_RECHARGE
                    // stays positive.
                    if (txnType.equals(TransactionType.RECHARGE.toString())) {
                        balance = balance.multiply(new BigDecimal(-1));
                    } else if (!txnType.equals(TransactionType.CREDIT_RECHARGE.toString())) {
                        balance = BigDecimal.ZERO;
                    }
                } else {
                    // REQUEST gets a gray label. Any other status leaves tvStatus as inflated.
                    // Both record a zero change, so opening equals closing.
                    if (rechargeStatus.equals(TransactionStatus.REQUEST.toString())) {
                        InputUtils.setStatusText(context, R.color.gray, tvStatus, R.string.request);
                    }
                    balance = BigDecimal.ZERO;
                }

                // Opening balance is the closing balance minus the signed change. SUCCESS
                // examples: commission 500 - (-98) = 598, and surcharge 490 - (-105) = 595.
                BigDecimal openingBal = adjustedBalance.subtract(balance);
                InputUtils.setScaledText(openingBal, 2, RoundingMode.HALF_UP, tvOpeningBalance);
                InputUtils.setScaledText(adjustedBalance, 2, RoundingMode.HALF_UP, tvClosingBalance);

                // BigDecimal.compareTo returns only -1, 0 or 1, so exactly one case runs. A
                // positive value gets a + prefix and CR suffix in green, zero is shown plain in
                // green, and a negative value goes in with the DR suffix in red.
                if (balance.compareTo(BigDecimal.ZERO) == 1) {
                    tvBalance.setText(InputUtils.appendScaled(balance, 2, RoundingMode.HALF_UP, InputUtils.newBuilder("+"), " CR"));
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    InputUtils.setTextColorRes(context, R.color.green, tvBalance);
                } else if (balance.compareTo(BigDecimal.ZERO) == 0) {
                    InputUtils.setScaledText(balance, 2, RoundingMode.HALF_UP, tvBalance);
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    InputUtils.setTextColorRes(context, R.color.green, tvBalance);
                } else if (balance.compareTo(BigDecimal.ZERO) == -1) {
                    tvBalance.setText(InputUtils.appendScaled(balance, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                    tvBalanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    InputUtils.setTextColorRes(context, android.R.color.holo_red_dark, tvBalance);
                }

                // Recharge rows show operator_reference as the reference.
                referenceNo = operatorRef;
            } else if (txnType.equals(TransactionType.FUND_REQUEST.toString())) {
                // Only APPROVED moves money, and the change becomes the request amount. REJECTED,
                // PROCESSING, FAILED and any other status keep it at zero, so opening equals
                // closing. An unknown status also leaves tvStatus as inflated.
                fundRequestLayout.setVisibility(View.VISIBLE);

                try {
                    amount = new BigDecimal(requestAmount);
                } catch (Exception e) {
                    amount = BigDecimal.ZERO;
                }

                Date txnDate = new Date();
                try {
                    txnDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(requestDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Same 24-hour to 12-hour date conversion as recharges. A request_date that fails
                // to parse shows the current time.
                tvFundRequestDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(txnDate));

                BigDecimal balance = BigDecimal.ZERO;

                if (requestStatus.equals(TransactionStatus.APPROVED.toString())) {
                    InputUtils.setStatusText(context, R.color.green, tvStatus, R.string.approved);
                    balance = amount;
                } else if (requestStatus.equals(TransactionStatus.REJECTED.toString())) {
                    InputUtils.setTextColorRes(context, android.R.color.holo_red_dark, tvStatus);
                    tvStatus.setText(R.string.rejected);
                } else if (requestStatus.equals(TransactionStatus.PROCESSING.toString())) {
                    InputUtils.setTextColorRes(context, R.color.yellow, tvStatus);
                    tvStatus.setText(R.string.processing);
                } else if (requestStatus.equals(TransactionStatus.FAILED.toString())) {
                    InputUtils.setTextColorRes(context, android.R.color.holo_red_dark, tvStatus);
                    tvStatus.setText(R.string.failed);
                }

                // Example: an APPROVED request of 200 with wallet_balance 700 shows opening 500,
                // change +200 CR and closing 700.
                InputUtils.setScaledText(closingBalance.subtract(balance), 2, RoundingMode.HALF_UP, tvOpeningBalance);
                InputUtils.setScaledText(closingBalance, 2, RoundingMode.HALF_UP, tvClosingBalance);

                if (balance.compareTo(BigDecimal.ZERO) == 1) {
                    tvBalance.setText(InputUtils.appendScaled(balance, 2, RoundingMode.HALF_UP, InputUtils.newBuilder("+"), " CR"));
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    InputUtils.setTextColorRes(context, R.color.green, tvBalance);
                } else if (balance.compareTo(BigDecimal.ZERO) == 0) {
                    InputUtils.setScaledText(balance, 2, RoundingMode.HALF_UP, tvBalance);
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    InputUtils.setTextColorRes(context, R.color.green, tvBalance);
                } else if (balance.compareTo(BigDecimal.ZERO) == -1) {
                    tvBalance.setText(InputUtils.appendScaled(balance, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                    tvBalanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    InputUtils.setTextColorRes(context, android.R.color.holo_red_dark, tvBalance);
                }

                // Fund request rows show the UTR number as the reference.
                referenceNo = utrNumber;
            } else if (txnType.equals(TransactionType.FUND_TRANSFER.toString())) {
                // Fund transfers leave the reference empty. The row shows member_name and a change
                // signed by comparing downline_id with AppUtils.customerId.
                fundTransferLayout.setVisibility(View.VISIBLE);

                try {
                    amount = new BigDecimal(transferAmount);
                } catch (Exception e) {
                    amount = BigDecimal.ZERO;
                }

                Date txnDate = new Date();
                try {
                    txnDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(transferDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                tvFundTransferDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(txnDate));

                tvCustomerName.setText(userName);

                BigDecimal balance = BigDecimal.ZERO;

                // ENABLED is labelled credit: a matching downline_id counts as +amount and any
                // other as -amount. DISABLED is labelled debit with the signs reversed. Any other
                // status gives a zero change and leaves tvStatus as inflated.
                if (transferStatus.equals(ToggleState.ENABLED.toString())) {
                    InputUtils.setStatusText(context, R.color.green, tvStatus, R.string.credit);

                    if (userType.equals(AppUtils.customerId)) {
                        balance = amount;
                    } else {
                        balance = amount.multiply(new BigDecimal(-1));
                    }
                } else if (transferStatus.equals(ToggleState.DISABLED.toString())) {
                    InputUtils.setStatusText(context, android.R.color.holo_red_dark, tvStatus, R.string.debit);

                    if (!userType.equals(AppUtils.customerId)) {
                        balance = amount;
                    } else {
                        balance = amount.multiply(new BigDecimal(-1));
                    }
                }

                // Example: ENABLED, downline_id not matching, amount 50, wallet_balance 150 give
                // balance -50 and opening 150 - (-50) = 200.
                InputUtils.setScaledText(closingBalance.subtract(balance), 2, RoundingMode.HALF_UP, tvOpeningBalance);
                InputUtils.setScaledText(closingBalance, 2, RoundingMode.HALF_UP, tvClosingBalance);

                if (balance.compareTo(BigDecimal.ZERO) == 1) {
                    tvBalance.setText(InputUtils.appendScaled(balance, 2, RoundingMode.HALF_UP, InputUtils.newBuilder("+"), " CR"));
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    InputUtils.setTextColorRes(context, R.color.green, tvBalance);
                } else if (balance.compareTo(BigDecimal.ZERO) == 0) {
                    InputUtils.setScaledText(balance, 2, RoundingMode.HALF_UP, tvBalance);
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    InputUtils.setTextColorRes(context, R.color.green, tvBalance);
                } else if (balance.compareTo(BigDecimal.ZERO) == -1) {
                    tvBalance.setText(InputUtils.appendScaled(balance, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                    tvBalanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    InputUtils.setTextColorRes(context, android.R.color.holo_red_dark, tvBalance);
                }
            } else if (txnType.equals(TransactionType.MANUAL.toString())) {
                // A positive credit_amount makes the row a credit. Otherwise it is a debit of
                // debit_amount, even when that is zero or failed to parse.
                BigDecimal creditAmt = BigDecimal.ZERO;
                BigDecimal debitAmt = BigDecimal.ZERO;
                BigDecimal balance = BigDecimal.ZERO;

                try {
                    creditAmt = new BigDecimal(creditAmount);
                } catch (Exception ignored) {
                }

                try {
                    debitAmt = new BigDecimal(debitAmount);
                } catch (Exception ignored) {
                }

                if (creditAmt.compareTo(BigDecimal.ZERO) == 1) {
                    InputUtils.setTextColorRes(context, R.color.green, tvStatus);
                    tvStatus.setText(context.getResources().getString(R.string.credit));
                    balance = creditAmt;
                    amount = creditAmt;
                } else {
                    InputUtils.setTextColorRes(context, android.R.color.holo_red_dark, tvStatus);
                    tvStatus.setText(context.getResources().getString(R.string.debit));
                    balance = debitAmt.multiply(new BigDecimal(-1));
                    amount = debitAmt;
                }

                // Example: credit 0, debit 50, wallet_balance 450 give balance -50 and opening
                // 500, shown with the DR suffix in red.
                InputUtils.setScaledText(closingBalance.subtract(balance), 2, RoundingMode.HALF_UP, tvOpeningBalance);
                InputUtils.setScaledText(closingBalance, 2, RoundingMode.HALF_UP, tvClosingBalance);

                if (balance.compareTo(BigDecimal.ZERO) == 1) {
                    tvBalance.setText(InputUtils.appendScaled(balance, 2, RoundingMode.HALF_UP, InputUtils.newBuilder("+"), " CR"));
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    InputUtils.setTextColorRes(context, R.color.green, tvBalance);
                } else if (balance.compareTo(BigDecimal.ZERO) == 0) {
                    InputUtils.setScaledText(balance, 2, RoundingMode.HALF_UP, tvBalance);
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    InputUtils.setTextColorRes(context, R.color.green, tvBalance);
                } else if (balance.compareTo(BigDecimal.ZERO) == -1) {
                    tvBalance.setText(InputUtils.appendScaled(balance, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                    tvBalanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    InputUtils.setTextColorRes(context, android.R.color.holo_red_dark, tvBalance);
                }

                manualLayout.setVisibility(View.VISIBLE);

                Date txnDate = new Date();
                try {
                    txnDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The manual date comes from created_at, not from any recharge, request or
                // transfer date.
                tvManualDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(txnDate));
            } else if (txnType.equals(TransactionType.CASHBACK.toString())) {
                try {
                    amount = new BigDecimal(creditAmount);
                } catch (Exception e) {
                    amount = BigDecimal.ZERO;
                }

                BigDecimal openingBal = BigDecimal.ZERO;

                InputUtils.setStatusText(context, R.color.green, tvStatus, R.string.credit);

                InputUtils.setScaledText(closingBalance.subtract(amount), 2, RoundingMode.HALF_UP, tvOpeningBalance);
                InputUtils.setScaledText(closingBalance, 2, RoundingMode.HALF_UP, tvClosingBalance);

                if (amount.compareTo(BigDecimal.ZERO) == 1) {
                    tvBalance.setText(InputUtils.appendScaled(amount, 2, RoundingMode.HALF_UP, InputUtils.newBuilder("+"), " CR"));
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    InputUtils.setTextColorRes(context, R.color.green, tvBalance);
                } else if (amount.compareTo(BigDecimal.ZERO) == 0) {
                    // The zero case formats directly with setScale(2, HALF_UP), so a zero amount
                    // shows as 0.00.
                    tvBalance.setText(amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    InputUtils.setTextColorRes(context, R.color.green, tvBalance);
                } else if (amount.compareTo(BigDecimal.ZERO) == -1) {
                    tvBalance.setText(InputUtils.appendScaled(amount, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                    tvBalanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    InputUtils.setTextColorRes(context, android.R.color.holo_red_dark, tvBalance);
                }

                cashbackLayout.setVisibility(View.VISIBLE);

                Date txnDate = new Date();
                try {
                    txnDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                tvCashbackDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(txnDate));
            } else if (txnType.equals(TransactionType.ACCOUNT_ACTIVATION.toString())) {
                try {
                    amount = new BigDecimal(debitAmount);
                } catch (Exception e) {
                    amount = BigDecimal.ZERO;
                }

                BigDecimal openingBal = BigDecimal.ZERO;

                tvStatus.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.debit);

                BigDecimal debitAmt = amount.multiply(new BigDecimal(-1));

                InputUtils.setScaledText(closingBalance.subtract(debitAmt), 2, RoundingMode.HALF_UP, tvOpeningBalance);
                InputUtils.setScaledText(closingBalance, 2, RoundingMode.HALF_UP, tvClosingBalance);

                if (debitAmt.compareTo(BigDecimal.ZERO) == 1) {
                    tvBalance.setText(InputUtils.appendScaled(debitAmt, 2, RoundingMode.HALF_UP, InputUtils.newBuilder("+"), " CR"));
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    InputUtils.setTextColorRes(context, R.color.green, tvBalance);
                } else if (debitAmt.compareTo(BigDecimal.ZERO) == 0) {
                    // Zero is set through setScale and toPlainString here, the same as in the
                    // credit branches.
                    tvBalance.setText(debitAmt.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    InputUtils.setTextColorRes(context, R.color.green, tvBalance);
                } else if (debitAmt.compareTo(BigDecimal.ZERO) == -1) {
                    tvBalance.setText(InputUtils.appendScaled(debitAmt, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                    tvBalanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    InputUtils.setTextColorRes(context, android.R.color.holo_red_dark, tvBalance);
                }

                accountActivationLayout.setVisibility(View.VISIBLE);

                Date txnDate = new Date();
                try {
                    txnDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                tvActivationDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(txnDate));
            } else if (txnType.equals(TransactionType.COMMISSION.toString())) {
                tvCommissionLabel1.setText(R.string.commission);

                try {
                    amount = new BigDecimal(creditAmount);
                } catch (Exception e) {
                    amount = BigDecimal.ZERO;
                }

                BigDecimal openingBal = BigDecimal.ZERO;

                InputUtils.setStatusText(context, R.color.green, tvStatus, R.string.credit);

                InputUtils.setScaledText(closingBalance.subtract(amount), 2, RoundingMode.HALF_UP, tvOpeningBalance);
                InputUtils.setScaledText(closingBalance, 2, RoundingMode.HALF_UP, tvClosingBalance);

                if (amount.compareTo(BigDecimal.ZERO) == 1) {
                    tvBalance.setText(InputUtils.appendScaled(amount, 2, RoundingMode.HALF_UP, InputUtils.newBuilder("+"), " CR"));
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    InputUtils.setTextColorRes(context, R.color.green, tvBalance);
                } else if (amount.compareTo(BigDecimal.ZERO) == 0) {
                    tvBalance.setText(amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    InputUtils.setTextColorRes(context, R.color.green, tvBalance);
                } else if (amount.compareTo(BigDecimal.ZERO) == -1) {
                    tvBalance.setText(InputUtils.appendScaled(amount, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                    tvBalanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    InputUtils.setTextColorRes(context, android.R.color.holo_red_dark, tvBalance);
                }

                commissionLayout.setVisibility(View.VISIBLE);

                Date txnDate = new Date();
                try {
                    txnDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                tvCommissionDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(txnDate));
            } else if (txnType.equals(TransactionType.SURCHARGE.toString())) {
                try {
                    amount = new BigDecimal(debitAmount);
                } catch (Exception e) {
                    amount = BigDecimal.ZERO;
                }

                BigDecimal openingBal = BigDecimal.ZERO;

                tvStatus.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.debit);

                BigDecimal debitAmt = amount.multiply(new BigDecimal(-1));

                InputUtils.setScaledText(closingBalance.subtract(debitAmt), 2, RoundingMode.HALF_UP, tvOpeningBalance);
                InputUtils.setScaledText(closingBalance, 2, RoundingMode.HALF_UP, tvClosingBalance);

                if (debitAmt.compareTo(BigDecimal.ZERO) == 1) {
                    tvBalance.setText(InputUtils.appendScaled(debitAmt, 2, RoundingMode.HALF_UP, InputUtils.newBuilder("+"), " CR"));
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    InputUtils.setTextColorRes(context, R.color.green, tvBalance);
                } else if (debitAmt.compareTo(BigDecimal.ZERO) == 0) {
                    tvBalance.setText(debitAmt.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    InputUtils.setTextColorRes(context, R.color.green, tvBalance);
                } else if (debitAmt.compareTo(BigDecimal.ZERO) == -1) {
                    tvBalance.setText(InputUtils.appendScaled(debitAmt, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                    tvBalanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    InputUtils.setTextColorRes(context, android.R.color.holo_red_dark, tvBalance);
                }

                surchargeLayout.setVisibility(View.VISIBLE);

                Date txnDate = new Date();
                try {
                    txnDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                tvSurchargeDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(txnDate));
            } else if (txnType.equals(TransactionType.REFUND_COMMISSION.toString())) {
                tvCommissionLabel2.setText(R.string.refund_commission);

                try {
                    amount = new BigDecimal(debitAmount);
                } catch (Exception e) {
                    amount = BigDecimal.ZERO;
                }

                BigDecimal openingBal = BigDecimal.ZERO;

                tvStatus.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.debit);

                BigDecimal debitAmt = amount.multiply(new BigDecimal(-1));

                InputUtils.setScaledText(closingBalance.subtract(debitAmt), 2, RoundingMode.HALF_UP, tvOpeningBalance);
                InputUtils.setScaledText(closingBalance, 2, RoundingMode.HALF_UP, tvClosingBalance);

                if (debitAmt.compareTo(BigDecimal.ZERO) == 1) {
                    tvBalance.setText(InputUtils.appendScaled(debitAmt, 2, RoundingMode.HALF_UP, InputUtils.newBuilder("+"), " CR"));
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    InputUtils.setTextColorRes(context, R.color.green, tvBalance);
                } else if (debitAmt.compareTo(BigDecimal.ZERO) == 0) {
                    tvBalance.setText(debitAmt.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    InputUtils.setTextColorRes(context, R.color.green, tvBalance);
                } else if (debitAmt.compareTo(BigDecimal.ZERO) == -1) {
                    tvBalance.setText(InputUtils.appendScaled(debitAmt, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                    tvBalanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    InputUtils.setTextColorRes(context, android.R.color.holo_red_dark, tvBalance);
                }

                refundCommissionLayout.setVisibility(View.VISIBLE);

                Date txnDate = new Date();
                try {
                    txnDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                tvRefundCommissionDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(txnDate));
            } else if (txnType.equals(TransactionType.REFUND_SURCHARGE.toString())) {
                try {
                    amount = new BigDecimal(creditAmount);
                } catch (Exception e) {
                    amount = BigDecimal.ZERO;
                }

                BigDecimal openingBal = BigDecimal.ZERO;

                InputUtils.setStatusText(context, R.color.green, tvStatus, R.string.credit);

                InputUtils.setScaledText(closingBalance.subtract(amount), 2, RoundingMode.HALF_UP, tvOpeningBalance);
                InputUtils.setScaledText(closingBalance, 2, RoundingMode.HALF_UP, tvClosingBalance);

                if (amount.compareTo(BigDecimal.ZERO) == 1) {
                    tvBalance.setText(InputUtils.appendScaled(amount, 2, RoundingMode.HALF_UP, InputUtils.newBuilder("+"), " CR"));
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    InputUtils.setTextColorRes(context, R.color.green, tvBalance);
                } else if (amount.compareTo(BigDecimal.ZERO) == 0) {
                    tvBalance.setText(amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    InputUtils.setTextColorRes(context, R.color.green, tvBalance);
                } else if (amount.compareTo(BigDecimal.ZERO) == -1) {
                    tvBalance.setText(InputUtils.appendScaled(amount, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                    tvBalanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    InputUtils.setTextColorRes(context, android.R.color.holo_red_dark, tvBalance);
                }

                refundSurchargeLayout.setVisibility(View.VISIBLE);

                Date txnDate = new Date();
                try {
                    txnDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                tvRefundSurchargeDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(txnDate));
            } else if (txnType.equals(TransactionType.AEPS_CREDIT.toString())) {
                try {
                    amount = new BigDecimal(creditAmount);
                } catch (Exception e) {
                    amount = BigDecimal.ZERO;
                }

                BigDecimal openingBal = BigDecimal.ZERO;

                InputUtils.setStatusText(context, R.color.green, tvStatus, R.string.credit);

                InputUtils.setScaledText(closingBalance.subtract(amount), 2, RoundingMode.HALF_UP, tvOpeningBalance);
                InputUtils.setScaledText(closingBalance, 2, RoundingMode.HALF_UP, tvClosingBalance);

                if (amount.compareTo(BigDecimal.ZERO) == 1) {
                    tvBalance.setText(InputUtils.appendScaled(amount, 2, RoundingMode.HALF_UP, InputUtils.newBuilder("+"), " CR"));
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    InputUtils.setTextColorRes(context, R.color.green, tvBalance);
                } else if (amount.compareTo(BigDecimal.ZERO) == 0) {
                    tvBalance.setText(amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    InputUtils.setTextColorRes(context, R.color.green, tvBalance);
                } else if (amount.compareTo(BigDecimal.ZERO) == -1) {
                    tvBalance.setText(InputUtils.appendScaled(amount, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                    tvBalanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    InputUtils.setTextColorRes(context, android.R.color.holo_red_dark, tvBalance);
                }

                aepsCreditLayout.setVisibility(View.VISIBLE);

                Date txnDate = new Date();
                try {
                    txnDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                tvAEPSCreditDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(txnDate));
            } else if (txnType.equals(TransactionType.SHOPPING_PAYMENT.toString())) {
                try {
                    amount = new BigDecimal(debitAmount);
                } catch (Exception e) {
                    amount = BigDecimal.ZERO;
                }

                BigDecimal openingBal = BigDecimal.ZERO;

                tvStatus.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.debit);

                BigDecimal debitAmt = amount.multiply(new BigDecimal(-1));

                InputUtils.setScaledText(closingBalance.subtract(debitAmt), 2, RoundingMode.HALF_UP, tvOpeningBalance);
                InputUtils.setScaledText(closingBalance, 2, RoundingMode.HALF_UP, tvClosingBalance);

                if (debitAmt.compareTo(BigDecimal.ZERO) == 1) {
                    tvBalance.setText(InputUtils.appendScaled(debitAmt, 2, RoundingMode.HALF_UP, InputUtils.newBuilder("+"), " CR"));
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    InputUtils.setTextColorRes(context, R.color.green, tvBalance);
                } else if (debitAmt.compareTo(BigDecimal.ZERO) == 0) {
                    tvBalance.setText(debitAmt.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    InputUtils.setTextColorRes(context, R.color.green, tvBalance);
                } else if (debitAmt.compareTo(BigDecimal.ZERO) == -1) {
                    tvBalance.setText(InputUtils.appendScaled(debitAmt, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                    tvBalanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    InputUtils.setTextColorRes(context, android.R.color.holo_red_dark, tvBalance);
                }

                shoppingPaymentLayout.setVisibility(View.VISIBLE);

                Date txnDate = new Date();
                try {
                    txnDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // This branch sends the date text through InputUtils.formatDate with the same
                // output pattern that the earlier branches give SimpleDateFormat directly.
                tvSPDate.setText(InputUtils.formatDate("dd/MM/yyyy hh:mm:ss aa", txnDate));
            } else if (txnType.equals(TransactionType.IFT_CHARGES.toString())) {
                try {
                    amount = new BigDecimal(debitAmount);
                } catch (Exception e) {
                    amount = BigDecimal.ZERO;
                }

                BigDecimal openingBal = BigDecimal.ZERO;

                tvStatus.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.debit);

                BigDecimal debitAmt = amount.multiply(new BigDecimal(-1));

                InputUtils.setScaledText(closingBalance.subtract(debitAmt), 2, RoundingMode.HALF_UP, tvOpeningBalance);
                InputUtils.setScaledText(closingBalance, 2, RoundingMode.HALF_UP, tvClosingBalance);

                if (debitAmt.compareTo(BigDecimal.ZERO) == 1) {
                    tvBalance.setText(InputUtils.appendScaled(debitAmt, 2, RoundingMode.HALF_UP, InputUtils.newBuilder("+"), " CR"));
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    InputUtils.setTextColorRes(context, R.color.green, tvBalance);
                } else if (debitAmt.compareTo(BigDecimal.ZERO) == 0) {
                    tvBalance.setText(debitAmt.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    InputUtils.setTextColorRes(context, R.color.green, tvBalance);
                } else if (debitAmt.compareTo(BigDecimal.ZERO) == -1) {
                    tvBalance.setText(InputUtils.appendScaled(debitAmt, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                    tvBalanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    InputUtils.setTextColorRes(context, android.R.color.holo_red_dark, tvBalance);
                }

                iftChargesLayout.setVisibility(View.VISIBLE);

                Date txnDate = new Date();
                try {
                    txnDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                tvIFTChargesDate.setText(InputUtils.formatDate("dd/MM/yyyy hh:mm:ss aa", txnDate));
            } else if (txnType.equals(TransactionType.IFT.toString())) {
                BigDecimal creditAmt = BigDecimal.ZERO;
                BigDecimal debitAmt = BigDecimal.ZERO;
                BigDecimal balance = BigDecimal.ZERO;

                try {
                    creditAmt = new BigDecimal(creditAmount);
                } catch (Exception ignored) {
                }

                try {
                    debitAmt = new BigDecimal(debitAmount);
                } catch (Exception ignored) {
                }

                if (creditAmt.compareTo(debitAmt) == 1) {
                    InputUtils.setStatusText(context, R.color.green, tvStatus, R.string.credit);
                    balance = creditAmt;
                    amount = creditAmt;
                } else {
                    tvStatus.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    tvStatus.setText(R.string.debit);
                    balance = debitAmt.multiply(new BigDecimal(-1));
                    amount = debitAmt;
                }

                InputUtils.setScaledText(closingBalance.subtract(balance), 2, RoundingMode.HALF_UP, tvOpeningBalance);
                InputUtils.setScaledText(closingBalance, 2, RoundingMode.HALF_UP, tvClosingBalance);

                if (balance.compareTo(BigDecimal.ZERO) == 1) {
                    tvBalance.setText(InputUtils.appendScaled(balance, 2, RoundingMode.HALF_UP, InputUtils.newBuilder("+"), " CR"));
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    InputUtils.setTextColorRes(context, R.color.green, tvBalance);
                } else if (balance.compareTo(BigDecimal.ZERO) == 0) {
                    tvBalance.setText(balance.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    InputUtils.setTextColorRes(context, R.color.green, tvBalance);
                } else if (balance.compareTo(BigDecimal.ZERO) == -1) {
                    tvBalance.setText(InputUtils.appendScaled(balance, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                    tvBalanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    InputUtils.setTextColorRes(context, android.R.color.holo_red_dark, tvBalance);
                }

                iftLayout.setVisibility(View.VISIBLE);

                Date txnDate = new Date();
                try {
                    txnDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                tvIFTDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(txnDate));
            } else if (txnType.equals(TransactionType.PAN_APPLICATION.toString())) {
                try {
                    amount = new BigDecimal(debitAmount);
                } catch (Exception e) {
                    amount = BigDecimal.ZERO;
                }

                BigDecimal openingBal = BigDecimal.ZERO;

                tvStatus.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.debit);

                BigDecimal debitAmt = amount.multiply(new BigDecimal(-1));

                InputUtils.setScaledText(closingBalance.subtract(debitAmt), 2, RoundingMode.HALF_UP, tvOpeningBalance);
                InputUtils.setScaledText(closingBalance, 2, RoundingMode.HALF_UP, tvClosingBalance);

                if (debitAmt.compareTo(BigDecimal.ZERO) == 1) {
                    tvBalance.setText(InputUtils.appendScaled(debitAmt, 2, RoundingMode.HALF_UP, InputUtils.newBuilder("+"), " CR"));
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    InputUtils.setTextColorRes(context, R.color.green, tvBalance);
                } else if (debitAmt.compareTo(BigDecimal.ZERO) == 0) {
                    tvBalance.setText(debitAmt.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    InputUtils.setTextColorRes(context, R.color.green, tvBalance);
                } else if (debitAmt.compareTo(BigDecimal.ZERO) == -1) {
                    tvBalance.setText(InputUtils.appendScaled(debitAmt, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                    tvBalanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    InputUtils.setTextColorRes(context, android.R.color.holo_red_dark, tvBalance);
                }

                panApplicationLayout.setVisibility(View.VISIBLE);

                Date txnDate = new Date();
                try {
                    txnDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                tvApplicationDate.setText(InputUtils.formatDate("dd/MM/yyyy hh:mm:ss aa", txnDate));
            } else if (txnType.equals(TransactionType.REFUND_ONLINE_PAYMENT.toString())) {
                try {
                    amount = new BigDecimal(creditAmount);
                } catch (Exception e) {
                    amount = BigDecimal.ZERO;
                }

                BigDecimal openingBal = BigDecimal.ZERO;

                InputUtils.setStatusText(context, R.color.green, tvStatus, R.string.credit);

                InputUtils.setScaledText(closingBalance.subtract(amount), 2, RoundingMode.HALF_UP, tvOpeningBalance);
                InputUtils.setScaledText(closingBalance, 2, RoundingMode.HALF_UP, tvClosingBalance);

                if (amount.compareTo(BigDecimal.ZERO) == 1) {
                    tvBalance.setText(InputUtils.appendScaled(amount, 2, RoundingMode.HALF_UP, InputUtils.newBuilder("+"), " CR"));
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    InputUtils.setTextColorRes(context, R.color.green, tvBalance);
                } else if (amount.compareTo(BigDecimal.ZERO) == 0) {
                    tvBalance.setText(amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    InputUtils.setTextColorRes(context, R.color.green, tvBalance);
                } else if (amount.compareTo(BigDecimal.ZERO) == -1) {
                    tvBalance.setText(InputUtils.appendScaled(amount, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                    tvBalanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    InputUtils.setTextColorRes(context, android.R.color.holo_red_dark, tvBalance);
                }

                refundOnlinePaymentLayout.setVisibility(View.VISIBLE);

                Date txnDate = new Date();
                try {
                    txnDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                tvRefundOPDate.setText(InputUtils.formatDate("dd/MM/yyyy hh:mm:ss aa", txnDate));
            } else if (txnType.equals(TransactionType.FORM_CHARGE_REFUND.toString())) {
                try {
                    amount = new BigDecimal(creditAmount);
                } catch (Exception e) {
                    amount = BigDecimal.ZERO;
                }

                BigDecimal openingBal = BigDecimal.ZERO;

                InputUtils.setStatusText(context, R.color.green, tvStatus, R.string.credit);

                InputUtils.setScaledText(closingBalance.subtract(amount), 2, RoundingMode.HALF_UP, tvOpeningBalance);
                InputUtils.setScaledText(closingBalance, 2, RoundingMode.HALF_UP, tvClosingBalance);

                if (amount.compareTo(BigDecimal.ZERO) == 1) {
                    tvBalance.setText(InputUtils.appendScaled(amount, 2, RoundingMode.HALF_UP, InputUtils.newBuilder("+"), " CR"));
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    InputUtils.setTextColorRes(context, R.color.green, tvBalance);
                } else if (amount.compareTo(BigDecimal.ZERO) == 0) {
                    tvBalance.setText(amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    InputUtils.setTextColorRes(context, R.color.green, tvBalance);
                } else if (amount.compareTo(BigDecimal.ZERO) == -1) {
                    tvBalance.setText(InputUtils.appendScaled(amount, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                    tvBalanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    InputUtils.setTextColorRes(context, android.R.color.holo_red_dark, tvBalance);
                }

                formChargeRefundLayout.setVisibility(View.VISIBLE);

                Date txnDate = new Date();
                try {
                    txnDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                tvFormChargeRefundDate.setText(InputUtils.formatDate("dd/MM/yyyy hh:mm:ss aa", txnDate));
            } else if (txnType.equals(TransactionType.FORM_CHARGE.toString())) {
                try {
                    amount = new BigDecimal(debitAmount);
                } catch (Exception e) {
                    amount = BigDecimal.ZERO;
                }

                BigDecimal openingBal = BigDecimal.ZERO;

                tvStatus.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.debit);

                BigDecimal debitAmt = amount.multiply(new BigDecimal(-1));

                InputUtils.setScaledText(closingBalance.subtract(debitAmt), 2, RoundingMode.HALF_UP, tvOpeningBalance);
                InputUtils.setScaledText(closingBalance, 2, RoundingMode.HALF_UP, tvClosingBalance);

                if (debitAmt.compareTo(BigDecimal.ZERO) == 1) {
                    tvBalance.setText(InputUtils.appendScaled(debitAmt, 2, RoundingMode.HALF_UP, InputUtils.newBuilder("+"), " CR"));
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    InputUtils.setTextColorRes(context, R.color.green, tvBalance);
                } else if (debitAmt.compareTo(BigDecimal.ZERO) == 0) {
                    tvBalance.setText(debitAmt.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    InputUtils.setTextColorRes(context, R.color.green, tvBalance);
                } else if (debitAmt.compareTo(BigDecimal.ZERO) == -1) {
                    tvBalance.setText(InputUtils.appendScaled(debitAmt, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                    tvBalanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    InputUtils.setTextColorRes(context, android.R.color.holo_red_dark, tvBalance);
                }

                formChargeLayout.setVisibility(View.VISIBLE);

                Date txnDate = new Date();
                try {
                    txnDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                tvFormChargeDate.setText(InputUtils.formatDate("dd/MM/yyyy hh:mm:ss aa", txnDate));
            } else if (txnType.equals(TransactionType.PG_CHARGES.toString())) {
                try {
                    amount = new BigDecimal(debitAmount);
                } catch (Exception e) {
                    amount = BigDecimal.ZERO;
                }

                BigDecimal openingBal = BigDecimal.ZERO;

                tvStatus.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.debit);

                BigDecimal debitAmt = amount.multiply(new BigDecimal(-1));

                InputUtils.setScaledText(closingBalance.subtract(debitAmt), 2, RoundingMode.HALF_UP, tvOpeningBalance);
                InputUtils.setScaledText(closingBalance, 2, RoundingMode.HALF_UP, tvClosingBalance);

                if (debitAmt.compareTo(BigDecimal.ZERO) == 1) {
                    tvBalance.setText(InputUtils.appendScaled(debitAmt, 2, RoundingMode.HALF_UP, InputUtils.newBuilder("+"), " CR"));
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    InputUtils.setTextColorRes(context, R.color.green, tvBalance);
                } else if (debitAmt.compareTo(BigDecimal.ZERO) == 0) {
                    tvBalance.setText(debitAmt.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    InputUtils.setTextColorRes(context, R.color.green, tvBalance);
                } else if (debitAmt.compareTo(BigDecimal.ZERO) == -1) {
                    tvBalance.setText(InputUtils.appendScaled(debitAmt, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                    tvBalanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    InputUtils.setTextColorRes(context, android.R.color.holo_red_dark, tvBalance);
                }

                pgChargesLayout.setVisibility(View.VISIBLE);

                Date txnDate = new Date();
                try {
                    txnDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                tvPGChargesDate.setText(InputUtils.formatDate("dd/MM/yyyy hh:mm:ss aa", txnDate));
            } else if (txnType.equals(TransactionType.ONLINE_PAYMENT.toString())) {
                try {
                    amount = new BigDecimal(creditAmount);
                } catch (Exception e) {
                    amount = BigDecimal.ZERO;
                }

                BigDecimal openingBal = BigDecimal.ZERO;

                InputUtils.setStatusText(context, R.color.green, tvStatus, R.string.credit);

                InputUtils.setScaledText(closingBalance.subtract(amount), 2, RoundingMode.HALF_UP, tvOpeningBalance);
                InputUtils.setScaledText(closingBalance, 2, RoundingMode.HALF_UP, tvClosingBalance);

                if (amount.compareTo(BigDecimal.ZERO) == 1) {
                    tvBalance.setText(InputUtils.appendScaled(amount, 2, RoundingMode.HALF_UP, InputUtils.newBuilder("+"), " CR"));
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    InputUtils.setTextColorRes(context, R.color.green, tvBalance);
                } else if (amount.compareTo(BigDecimal.ZERO) == 0) {
                    tvBalance.setText(amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    InputUtils.setTextColorRes(context, R.color.green, tvBalance);
                } else if (amount.compareTo(BigDecimal.ZERO) == -1) {
                    tvBalance.setText(InputUtils.appendScaled(amount, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                    tvBalanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    InputUtils.setTextColorRes(context, android.R.color.holo_red_dark, tvBalance);
                }

                onlinePaymentLayout.setVisibility(View.VISIBLE);

                Date txnDate = new Date();
                try {
                    txnDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                tvOPDate.setText(InputUtils.formatDate("dd/MM/yyyy hh:mm:ss aa", txnDate));
            }

            // The amount shown is unsigned, even for debits. stripTrailingZeros drops the scale,
            // so 100.50 shows as 100.5. toPlainString keeps the result out of exponent form:
            // 100.00 strips to 1E+2 but still shows as 100.
            tvRechargeAmount.setText(amount.stripTrailingZeros().toPlainString());
            // An empty reference clears this view for every type except recharge and fund request.
            tvReferenceNo.setText(referenceNo);

            return v;
        }
    }
}
