/*
 * Runs the DTH recharge screen: it loads the operator list, the recent DTH recharges and the
 * wallet balance, checks the customer number and chosen operator, and hands the recharge itself to
 * DTHCustomerInfo, whose reply comes back into showRechargeResult. Server replies all arrive in
 * onResult, which uses the shared requestType field to decide how to read them, so each request
 * must set requestType before it is sent. The operator list is filled from the first reply and
 * then patched in place as each operator icon finishes downloading in the background. Child
 * screens for operator choice, plans, customer details and speech input report back through
 * onActivityResult, keyed by request code.
 */
package com.fennotro.recharge;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.MessageListener;
import app.core.ResponseCode;
import app.core.TransactionStatus2;
import app.core.ViewUtils;
import app.qrcode2.PaymentOptionsCallback;
import app.recharge.listeners.AddMoneyClickListener;
import app.recharge.listeners.CollectPayRequestClickListener;
import app.recharge.listeners.DialogDismissListener;
import app.recharge.listeners.DismissClickListener;
import app.recharge.listeners.DthAddMoneyClickListener;
import app.recharge.listeners.DthAddMoneyIciciClickListener;
import app.recharge.listeners.DthCollectPayClickListener;
import app.recharge.listeners.DthCreditCardAddMoneyClickListener;
import app.recharge.listeners.DthDebitCardAddMoneyClickListener;
import app.recharge.listeners.DthDialogDismissFinishClickListener;
import app.recharge.listeners.DthFundRequestClickListener;
import app.recharge.listeners.DthHistoryClickListener;
import app.recharge.listeners.DthSelectUpiClickListener;
import app.recharge.listeners.DthUpiAddMoneyClickListener;
import app.recharge.listeners.FundRequestClickListener;
import app.recharge.listeners.IciciAddMoneyClickListener;
import app.recharge.listeners.NetBankingClickListener;
import app.recharge.listeners.PaytmAddMoneyClickListener;
import app.recharge.listeners.SelectUpiAppClickListener;
import app.recharge.listeners.VpaAddMoneyClickListener;
import app.recharge.listeners.WalletCashfreeClickListener;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.data.Operator;
import com.fennotro.shreerecharge.R;


import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.core.RecentRechargesListener;
import app.request.WalletBalanceRequest;
import app.requests.RecentRechargesRequest;
import app.util.InputUtils;

/**
 * Registers itself as the listener for API replies, recent-recharge lists, plain messages and
 * payment-option settings, so all those callbacks run on this activity and can touch its views
 * directly.
 */
public class DTHActivity extends AppCompatActivity implements ApiResponseListener, RecentRechargesListener, MessageListener, PaymentOptionsCallback {

    /**
     * Holds the rows that showRecentRecharges rebuilds; it is emptied on every call, so it only
     * ever shows the latest list.
     */
    public LinearLayout recentRechargeLayout;
    /**
     * txtOperator shows the operator name for the user, while txtOperatorID (below) holds the id
     * that the validation and the requests read.
     */
    public EditText txtCustomerNumber, txtAmount, txtOperator;
    public Button btnProceed, btnViewPlan;
    // Tells onResult which request the incoming response belongs to
    public Integer requestType = 0;
    /**
     * These codes only need to be distinct: onResult compares requestType against each with
     * compareTo and runs the first branch that matches.
     */
    public final Integer operatorListRequest = 1, customerInfoRequest = 2, commissionRequest = 3, paymentSettingsRequest = 4;
    /**
     * Starts empty and is replaced by the operator-list reply. Each entry first has a null bitmap,
     * and OperatorIconLoader later swaps in a copy that carries the downloaded icon.
     */
    public ArrayList<Operator> operatorList = new ArrayList<Operator>();
    /**
     * tvWalletBalance is looked up in onResume, not onCreate, and onMessage writes the balance
     * text into it.
     */
    public TextView txtOperatorID, tvWalletBalance;
    public RoundRectView planDetailsView;
    public AppCompatButton btnCashback;
    /**
     * Request code for the speech recognizer. onActivityResult compares against this field, so
     * changing it here changes both sides.
     */
    public int voiceRequestCode = 3012;

    /**
     * Builds the screen and starts the operator-list request at once. requestType is set first, so
     * the reply is parsed as operators.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_t_h);

        getSupportActionBar().setTitle(R.string.dth);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtCustomerNumber = findViewById(R.id.txtCustomerNumber);
        txtAmount = findViewById(R.id.txtAmount);
        txtOperator = findViewById(R.id.txtOperator);
        btnProceed = findViewById(R.id.btnProceed);
        txtOperatorID = findViewById(R.id.txtOperatorID);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);
        planDetailsView = findViewById(R.id.planDetailsView);
        TextView tvCustomerName = findViewById(R.id.tvCustomerName);
        TextView tvPlanAmount = findViewById(R.id.tvPlanAmount);
        TextView tvBalance = findViewById(R.id.tvBalance);
        TextView tvDueDate = findViewById(R.id.tvDueDate);
        TextView tvLastRecharge = findViewById(R.id.tvLastRecharge);
        TextView tvLastRechargeDate = findViewById(R.id.tvLastRechargeDate);
        TextView tvPlan = findViewById(R.id.tvPlan);
        btnCashback = findViewById(R.id.btnCashback);
        btnViewPlan = findViewById(R.id.btnViewPlan);
        LinearLayout billLayout = findViewById(R.id.billLayout);

        HashMap<String, String> params = new HashMap<>();
        // Must come before send(), or onResult would read the operator list as whatever request
        // ran last.
        requestType = operatorListRequest;
        new ApiCall(DTHActivity.this, DTHActivity.this, ApiUrls.DTH_OPERATORS, params, DTHActivity.this, true).send();

        // The plan-details card starts hidden. Nothing else in this class shows it again.
        planDetailsView.setVisibility(View.GONE);

        // Tapping the operator text opens the selector, so the operator is picked from the list
        // instead of typed.
        txtOperator.setOnClickListener(view -> openOperatorSelector());
        ViewUtils.applyClickEffect(btnProceed, txtOperator, btnCashback);
        // Loads the recent DTH recharges shown under the form.
        fetchServiceInfo();

        // View Plan asks the server for the customer's account details, but only once a number and
        // an operator are present.
        btnViewPlan.setOnClickListener(view -> {
            if (validateInputs(true)) {
                checkCustomer();
            }
        });
        ViewUtils.applyClickEffect(btnViewPlan);
        // Watches the hidden operator-id field, but all three callbacks are empty, so a change to
        // the id triggers nothing.
        txtOperatorID.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) { }
        });
    }

    /**
     * Sends the toolbar Up arrow through the normal back handling, then returns whatever the
     * superclass reports.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Requests the recent recharges for service type 4. The list comes back through
     * showRecentRecharges. The last argument, 2, is passed through unchanged.
     */
    public void fetchServiceInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("service_type", AppUtils.encode(String.valueOf(4)));
        new RecentRechargesRequest(DTHActivity.this, DTHActivity.this, DTHActivity.this, params, 2).send();
    }

    /**
     * Opens the operator picker with the operators loaded so far. The ArrayList travels as a
     * Serializable extra, and the choice returns under request code 9876.
     */
    public void openOperatorSelector() {
        Intent intent = new Intent(DTHActivity.this, SelectOperator.class);
        intent.putExtra("ServiceType", "DTH");
        intent.putExtra("OperatorList", operatorList);
        startActivityForResult(intent, 9876);
    }

    /**
     * Proceed only validates the form and then opens the customer-info screen in its non-details
     * mode. The recharge itself is not sent from this screen.
     */
    public void onProceedRechargeClick(View view) {
        if (validateInputs(false)) {
            openCustomerInfo(false);
        }
    }

    /**
     * Copies number, amount, operator name and id into the intent, adds the encoded icon of the
     * chosen operator, and waits for the outcome under request code 3001. isDetailsView is true
     * when the screen should show fetched account details.
     */
    public void openCustomerInfo(Boolean isDetailsView) {
        Intent intent = new Intent(DTHActivity.this, DTHCustomerInfo.class);
        InputUtils.putTextExtra(txtCustomerNumber, intent, "CustomerNumber");
        InputUtils.putTextExtra(txtAmount, intent, "Amount");
        InputUtils.putTextExtra(txtOperator, intent, "Operator");
        InputUtils.putTextExtra(txtOperatorID, intent, "OperatorID");
        // Finds the icon by operator id in operatorList. If OperatorIconLoader has not finished
        // yet, the entry still has the null bitmap it was built with.
        intent.putExtra("OperatorImage", AppUtils.encodeBitmap(AppUtils.getOperatorImage(operatorList, txtOperatorID.getText().toString())));
        intent.putExtra("IsDetailsView", isDetailsView);
        startActivityForResult(intent, 3001);
    }

    /**
     * Checks, in order, that a customer number is entered and that an operator is chosen. An empty
     * id or "0" counts as no operator. The amount is parsed but does not affect the result, and
     * the method returns true for either value of isFetch once both checks pass.
     */
    public Boolean validateInputs(Boolean isFetch) {
        String number = InputUtils.getEditValue(txtCustomerNumber);
        String amount = txtAmount.getText().toString().trim();
        Double amnt;
        try {
            amnt = Double.parseDouble(amount);
        } catch (Exception e) {
            amnt = 0.0;
        }

        // A missing number puts the error on the field and moves focus there. A missing operator
        // only shows a message, because txtOperatorID is a TextView with no error slot the user
        // can reach.
        if (number.equals("")) {
            txtCustomerNumber.setError(getResources().getString(R.string.please_enter_customer_number));
            txtCustomerNumber.requestFocus();
            return false;
        } else if (InputUtils.textEquals(txtOperatorID, "") || InputUtils.textEquals(txtOperatorID, "0")) {
            AppUtils.showMessage(DTHActivity.this, getResources().getString(R.string.please_select_operator));
            return false;
        } else {
            if (isFetch) {
                return true;
            } else {
                return true;
            }
        }
    }

    /**
     * Sends the customer number and operator id to the DTH customer-info endpoint. The reply is
     * handled in the customerInfoRequest branch of onResult.
     */
    public void checkCustomer() {
        HashMap<String, String> params = new HashMap<>();
        InputUtils.putText(txtCustomerNumber, params, "number");
        InputUtils.putText(txtOperatorID, params, "operator");
        requestType = customerInfoRequest;
        new ApiCall(DTHActivity.this, DTHActivity.this, ApiUrls.DTH_CUSTOMER_INFO, params, this, true).send();
    }

    /**
     * Turns a ResponseCode string from the recharge flow into user feedback. Only
     * RECHARGE_SUBMITTED builds a summary dialog; each other known code shows a single message,
     * and an unknown code shows nothing.
     */
    public void showRechargeResult(String status, String amount) {
        if (status.equals(ResponseCode.SERVICE_NOT_ACTIVE.toString())) {
            AppUtils.showMessage(DTHActivity.this, getResources().getString(R.string.service_not_active));
        } else if (status.equals(ResponseCode.RECHARGE_SUBMITTED.toString())) {
            String title = getResources().getString(R.string.recharge_request_submitted);

            // The dialog cannot be cancelled by back or an outside tap, so its OK button is the
            // only way out, and that button's listener receives both this activity and the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(DTHActivity.this);
            builder.setCancelable(false);
            View dialogView = LayoutInflater.from(DTHActivity.this).inflate(R.layout.dialog_view, null);

            TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
            ImageView ivOperator = dialogView.findViewById(R.id.ivOperator);
            TextView tvNumber = dialogView.findViewById(R.id.tvNumber);
            TextView tvOperatorCircle = dialogView.findViewById(R.id.tvOperatorCircle);
            TextView tvAmount = dialogView.findViewById(R.id.tvAmount);
            Button btnOk = dialogView.findViewById(R.id.btnOk);

            tvTitle.setText(title);

            // The summary shows the form's current number, operator and icon next to the amount
            // passed in, so the form must not change between sending the recharge and showing this
            // dialog.
            Bitmap operatorLogo = AppUtils.getOperatorImage(operatorList, txtOperatorID.getText().toString());
            ivOperator.setImageBitmap(operatorLogo);

            tvNumber.setText(txtCustomerNumber.getText().toString().trim());
            tvOperatorCircle.setText(txtOperator.getText().toString().trim());
            tvAmount.setText(getResources().getString(R.string.rupee) + " " + amount);

            builder.setView(dialogView);

            AlertDialog dialog = builder.create();
            // A transparent window background lets the rounded shape of the inflated layout show
            // without the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
            btnOk.setOnClickListener(new DthDialogDismissFinishClickListener(DTHActivity.this, dialog));
            ViewUtils.applyClickEffect(btnOk);
        } else if (status.equals(ResponseCode.LOW_BALANCE.toString())) {
            AppUtils.showMessage(DTHActivity.this, getResources().getString(R.string.your_balance_is_low));
        } else if (status.equals(ResponseCode.INVALID_AMOUNT.toString())) {
            AppUtils.showMessage(DTHActivity.this, getResources().getString(R.string.please_enter_valid_amount));
        } else if (status.equals(ResponseCode.TRY_AFTER_SOMETIME.toString())) {
            AppUtils.showMessage(DTHActivity.this, getResources().getString(R.string.try_after_sometime));
        } else if (status.equals(ResponseCode.CIRCLE_NOT_ACTIVE.toString())) {
            AppUtils.showMessage(DTHActivity.this, getResources().getString(R.string.circle_not_active));
        } else if (status.equals(ResponseCode.OPERATOR_NOT_ACTIVE.toString())) {
            AppUtils.showMessage(DTHActivity.this, getResources().getString(R.string.operator_not_active));
        } else if (status.equals(ResponseCode.SYSTEM_ERROR.toString())) {
            AppUtils.showMessage(DTHActivity.this, getResources().getString(R.string.system_error_please_contact_admin));
        } else if (status.equals(ResponseCode.SYSTEM_DOWN.toString())) {
            AppUtils.showMessage(DTHActivity.this, getResources().getString(R.string.system_down));
        } else if (status.equals(ResponseCode.SERVICE_DOWN.toString())) {
            AppUtils.showMessage(DTHActivity.this, getResources().getString(R.string.service_down));
        }
    }

    /**
     * Replies with isError set are ignored here. For the rest, the saved requestType picks which
     * format to parse. All parse failures are only printed, so the user sees nothing when a reply
     * is malformed.
     */
    @Override
    public void onResult(String result, boolean isError) {
        if (!isError) {
            if (requestType.compareTo(operatorListRequest) == 0) {
                // A bare "1" instead of a JSON array means no package is assigned, and the list is
                // left as it was.
                if (result.equals("1")) {
                    AppUtils.showMessage(DTHActivity.this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    try {
                        // A fresh list replaces the old one, so a second reply does not pile
                        // duplicates onto the first.
                        operatorList = new ArrayList<Operator>();
                        JSONArray jsonArray = new JSONArray(result);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String operatorId = jsonObject.getString("operator_id");
                            String operatorName = jsonObject.getString("operator_name");
                            String imageName = jsonObject.getString("icon");
                            Operator operator = new Operator(operatorId, operatorName, imageName, null);
                            this.operatorList.add(operator);
                            // One background download starts per operator. Each task later
                            // replaces its own entry by looking up the operator id, not by a
                            // stored position.
                            new OperatorIconLoader().execute(new Operator[]{operator});
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // If the launching intent carries all four of Number, Operator, Amount and
                    // OperatorID, for example to repeat a past recharge, the form is prefilled.
                    // This only happens after the list loads, so the operator icon can be found
                    // later. If any one extra is missing, nothing is filled.
                    Intent intent = getIntent();
                    if (intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID")) {
                        txtCustomerNumber.setText(intent.getStringExtra("Number"));
                        txtOperator.setText(intent.getStringExtra("Operator"));
                        txtAmount.setText(intent.getStringExtra("Amount"));
                        txtOperatorID.setText(intent.getStringExtra("OperatorID"));
                    }
                }
            } else if (requestType.compareTo(customerInfoRequest) == 0) {
                // When no record is found the user still goes on to the customer-info screen in
                // details mode, carrying only the form values, after the message is shown.
                if (result.equals(ResponseCode.RECORD_NOT_FOUND.toString())) {
                    AppUtils.showMessage(DTHActivity.this, getResources().getString(R.string.record_not_found));
                    openCustomerInfo(true);
                } else if (result.equals(ResponseCode.INCORRECT_CUSTOMER_DETAILS.toString())) {
                    AppUtils.showMessage(DTHActivity.this, getResources().getString(R.string.incorrect_customer_details));
                } else {
                    try {
                        JSONObject object = new JSONObject(result);
                        String status = object.getString("status");

                        // Only the string "true" counts as success. Any other status value gets
                        // the incorrect-details message. A missing key throws and is only printed.
                        if (status.equals("true")) {
                            String customerPlanAmount = object.getString("monthly_plan");
                            String customerBalance = object.getString("account_balance");
                            String customerName = object.getString("customer_name");
                            String nextDue = object.getString("next_due");
                            String lastRechargeDate = object.getString("last_recharge_date");
                            String lastRecharge = object.getString("last_recharge");
                            String customerPlanName = object.getString("plan_details");

                            // Opens the same customer screen as openCustomerInfo under code 3001,
                            // but also passes the fetched account fields, so both paths lead to
                            // the same showRechargeResult handling.
                            Intent intent = new Intent(DTHActivity.this, DTHCustomerInfo.class);
                            intent.putExtra("CustomerNumber", txtCustomerNumber.getText().toString().trim());
                            intent.putExtra("CustomerName", customerName);
                            intent.putExtra("CustomerPlanName", customerPlanName);
                            intent.putExtra("CustomerPlanAmount", customerPlanAmount);
                            intent.putExtra("CustomerBalance", customerBalance);
                            intent.putExtra("Amount", txtAmount.getText().toString().trim());
                            intent.putExtra("Operator", txtOperator.getText().toString().trim());
                            intent.putExtra("NextDueDate", nextDue);
                            intent.putExtra("LastRechargeDate", lastRechargeDate);
                            intent.putExtra("LastRecharge", lastRecharge);
                            intent.putExtra("OperatorID", txtOperatorID.getText().toString().trim());
                            intent.putExtra("OperatorImage", AppUtils.encodeBitmap(AppUtils.getOperatorImage(operatorList, txtOperatorID.getText().toString())));
                            intent.putExtra("IsDetailsView", true);

                            startActivityForResult(intent, 3001);
                        } else {
                            AppUtils.showMessage(DTHActivity.this, getResources().getString(R.string.incorrect_customer_details));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestType.compareTo(commissionRequest) == 0) {
                try {
                    JSONObject object = new JSONObject(result);
                    String status = object.getString("status");
                    String message = object.getString("message");

                    if (status.equals("1")) {
                        String finalMessage = getResources().getString(R.string.commission) + ": " + getResources().getString(R.string.rupee) + " " + message;
                        AlertDialog.Builder builder = new AlertDialog.Builder(DTHActivity.this);
                        builder.setMessage(finalMessage);
                        builder.setPositiveButton(R.string.ok, new DialogDismissListener());
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else {
                        AppUtils.showMessage(DTHActivity.this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(paymentSettingsRequest) == 0) {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(DTHActivity.this);
                    JSONObject object = new JSONObject(result);
                    Boolean bankingSettings = object.getString("upi").equals("1");
                    Boolean upiSettings = object.getString("upi_apps").equals("1");
                    String bankingMessage = object.getString("upi_msg");
                    String upiMessage = object.getString("upi_app_msg");

                    Boolean paymentGatewaySettings = object.getString("pgw_status").equals("1");
                    Boolean netbankingSettings = object.getString("pgw_netbanking").equals("1");
                    Boolean upiGatewaySettings = object.getString("pgw_upi").equals("1");
                    // Newer replies name the debit-card switch pg_debit_card and older ones
                    // pgw_card. The key that exists is read, and the same pattern picks between
                    // newer and older message keys below.
                    Boolean cardSettings = object.getString(object.has("pgw_debit_card") ? "pgw_debit_card" : "pgw_card").equals("1");

                    Boolean creditCardSettings = object.getString("pgw_credit_card").equals("1");
                    Boolean walletSettings = object.getString("pgw_wallet").equals("1");
                    String paymentGatewayMessage = object.getString("pgw_msg");

                    String creditCardMessage = object.getString(object.has("pg_cc_message") ? "pg_cc_message" : "cc_msg");

                    // Unlike the other messages, the debit-card text falls back to the general
                    // gateway message rather than to a second key.
                    String debitCardMessage = paymentGatewayMessage;
                    if (object.has("pg_dc_message")) {
                        debitCardMessage = object.getString("pg_dc_message");
                    }

                    String netbankingMessage = object.getString(object.has("pg_nb_message") ? "pg_nb_message" : "nb_msg");

                    String upiGatewayMessage = object.getString(object.has("pg_upi_message") ? "pg_upi_message" : "pg_upi_msg");

                    String walletMessage = object.getString(object.has("pg_wallet_message") ? "pg_wallet_message" : "wallet_msg");

                    // These three keys are optional: without them the VPA row stays hidden, its
                    // text is empty, and an empty VPA is handed to its click listener.
                    Boolean cashfreeSettings = object.has("cashfree_vpa") ? object.getString("cashfree_vpa").equals("1") : false;
                    String cashfreeMessage = object.has("cashfree_vpa_msg") ? object.getString("cashfree_vpa_msg") : "";
                    String VPA = object.has("vpa") ? object.getString("vpa") : "";

                    View dialogView = LayoutInflater.from(this).inflate(R.layout.add_money_dialog_1, null);

                    RoundRectView bankingLayout = dialogView.findViewById(R.id.upi_layout);
                    RoundRectView fundRequestLayout = dialogView.findViewById(R.id.bank_layout);
                    RoundRectView upiLayout = dialogView.findViewById(R.id.upi_apps_layout);
                    RoundRectView qrLayout = dialogView.findViewById(R.id.icici_layout);
                    RoundRectView collectPayLayout = dialogView.findViewById(R.id.collect_pay_request_layout);
                    RoundRectView paymentGatewayMoneyLayout = dialogView.findViewById(R.id.pg_upi_layout);
                    RoundRectView creditCardLayout = dialogView.findViewById(R.id.pg_cc_layout);
                    RoundRectView debitCardLayout = dialogView.findViewById(R.id.pg_dc_layout);
                    RoundRectView netBankingLayout = dialogView.findViewById(R.id.pg_nb_layout);
                    RoundRectView walletLayout = dialogView.findViewById(R.id.pg_wallet_layout);
                    RoundRectView cashfreeMoneyLayout = dialogView.findViewById(R.id.vpa_layout);

                    TextView tvUPIMsg = dialogView.findViewById(R.id.tvUPIMsg);
                    TextView tvBankMsg = dialogView.findViewById(R.id.tvBankMsg);
                    TextView tvUPIAppMsg = dialogView.findViewById(R.id.tvUPIAppMsg);
                    TextView tvICICIMsg = dialogView.findViewById(R.id.tvICICIMsg);
                    TextView tvPGUPIMsg = dialogView.findViewById(R.id.tvPGUPIMsg);
                    TextView tvPGCCMsg = dialogView.findViewById(R.id.tvPGCCMsg);
                    TextView tvPGDCMsg = dialogView.findViewById(R.id.tvPGDCMsg);
                    TextView tvPGNBMsg = dialogView.findViewById(R.id.tvPGNBMsg);
                    TextView tvPGWalletMsg = dialogView.findViewById(R.id.tvPGWalletMsg);
                    TextView tvVPAMsg = dialogView.findViewById(R.id.tvVPAMsg);

                    // The QR row's text is always cleared, because that row is hidden below no
                    // matter what the reply says.
                    tvUPIMsg.setText(bankingMessage);
                    tvUPIAppMsg.setText(upiMessage);
                    tvICICIMsg.setText("");
                    tvPGUPIMsg.setText(upiGatewayMessage);
                    tvPGCCMsg.setText(creditCardMessage);
                    tvPGDCMsg.setText(debitCardMessage);
                    tvPGNBMsg.setText(netbankingMessage);
                    tvPGWalletMsg.setText(walletMessage);
                    tvVPAMsg.setText(cashfreeMessage);

                    // The bank-transfer row is never touched here, so it keeps the visibility set
                    // in the layout.
                    if (bankingSettings) {
                        bankingLayout.setVisibility(View.VISIBLE);
                    } else {
                        bankingLayout.setVisibility(View.GONE);
                    }

                    if (upiSettings) {
                        upiLayout.setVisibility(View.VISIBLE);
                    } else {
                        upiLayout.setVisibility(View.GONE);
                    }

                    qrLayout.setVisibility(View.GONE);
                    collectPayLayout.setVisibility(View.GONE);

                    // pgw_status gates the five gateway rows. When it is "0", all five are hidden
                    // even if their own switches are "1". When it is "1", each row follows its own
                    // switch.
                    if (paymentGatewaySettings) {
                        if (upiGatewaySettings) {
                            paymentGatewayMoneyLayout.setVisibility(View.VISIBLE);
                        } else {
                            paymentGatewayMoneyLayout.setVisibility(View.GONE);
                        }
                        if (creditCardSettings && creditCardSettings) {
                            creditCardLayout.setVisibility(View.VISIBLE);
                        } else {
                            creditCardLayout.setVisibility(View.GONE);
                        }
                        if (cardSettings) {
                            debitCardLayout.setVisibility(View.VISIBLE);
                        } else {
                            debitCardLayout.setVisibility(View.GONE);
                        }
                        if (netbankingSettings) {
                            netBankingLayout.setVisibility(View.VISIBLE);
                        } else {
                            netBankingLayout.setVisibility(View.GONE);
                        }
                        if (walletSettings) {
                            walletLayout.setVisibility(View.VISIBLE);
                        } else {
                            walletLayout.setVisibility(View.GONE);
                        }
                    } else {
                        paymentGatewayMoneyLayout.setVisibility(View.GONE);
                        creditCardLayout.setVisibility(View.GONE);
                        debitCardLayout.setVisibility(View.GONE);
                        netBankingLayout.setVisibility(View.GONE);
                        walletLayout.setVisibility(View.GONE);
                    }

                    if (cashfreeSettings) {
                        cashfreeMoneyLayout.setVisibility(View.VISIBLE);
                    } else {
                        cashfreeMoneyLayout.setVisibility(View.GONE);
                    }

                    // The dialog is shown before the listeners are attached. Each listener
                    // receives the dialog so it can close it when its option is chosen.
                    builder.setView(dialogView);
                    AlertDialog dialog = builder.create();
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();

                    bankingLayout.setOnClickListener(new DthAddMoneyClickListener(DTHActivity.this, dialog));
                    fundRequestLayout.setOnClickListener(new DthFundRequestClickListener(DTHActivity.this, dialog));
                    upiLayout.setOnClickListener(new DthSelectUpiClickListener(DTHActivity.this, dialog));
                    qrLayout.setOnClickListener(new DthAddMoneyIciciClickListener(DTHActivity.this, dialog));
                    collectPayLayout.setOnClickListener(new DthCollectPayClickListener(DTHActivity.this, dialog));
                    paymentGatewayMoneyLayout.setOnClickListener(new DthUpiAddMoneyClickListener(DTHActivity.this, dialog));
                    creditCardLayout.setOnClickListener(new DthCreditCardAddMoneyClickListener(DTHActivity.this, dialog));
                    debitCardLayout.setOnClickListener(new DthDebitCardAddMoneyClickListener(DTHActivity.this, dialog));
                    netBankingLayout.setOnClickListener(new NetBankingClickListener(DTHActivity.this, dialog));
                    walletLayout.setOnClickListener(new WalletCashfreeClickListener(DTHActivity.this, dialog));
                    cashfreeMoneyLayout.setOnClickListener(new VpaAddMoneyClickListener(DTHActivity.this, dialog, VPA));
                    ViewUtils.applyClickEffect(bankingLayout, fundRequestLayout, upiLayout, qrLayout, collectPayLayout, paymentGatewayMoneyLayout, creditCardLayout, debitCardLayout, netBankingLayout, walletLayout, cashfreeMoneyLayout);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Dispatches child-screen results by request code. Each branch also requires RESULT_OK and
     * non-null data, so a cancelled child screen changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3001 && resultCode == RESULT_OK && data != null) {
            String response = data.getStringExtra("Response");
            String amount = data.getStringExtra("Amount");
            showRechargeResult(response, amount);
        } else if (requestCode == 9876 && resultCode == RESULT_OK && data != null) {
            String returnOperator = data.getStringExtra("OperatorID");
            String returnOperatorName = data.getStringExtra("OperatorName");
            txtOperatorID.setText(returnOperator);
            txtOperator.setText(returnOperatorName);
        } else if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            Boolean status = InputUtils.getBooleanExtra(data, "Status", false);
            if (status) {
                HashMap<String, String> params = new HashMap<>();
                InputUtils.putText(txtCustomerNumber, params, "dth_number");
                params.put("dth_operator", AppUtils.encode(txtOperatorID.getText().toString().trim()));
                params.put("dth_circle", AppUtils.encode(String.valueOf(25)));
                params.put("dth_amount", AppUtils.encode(txtAmount.getText().toString().trim()));
                params.put("promocode_id", AppUtils.encode(""));
                params.put("checkToken", AppUtils.encode("1"));
                new ApiCall(DTHActivity.this, ApiUrls.DTH_RECHARGE, params).send();
                showRechargeResult(ResponseCode.RECHARGE_SUBMITTED.toString(), txtAmount.getText().toString().trim());
            }
        } else if (requestCode == 6489 && resultCode == RESULT_OK && data != null) {
            String amount = data.getStringExtra("Amount");
            txtAmount.setText(amount);
        } else if (requestCode == 3002 && resultCode == RESULT_OK && data != null) {
            String response = data.getStringExtra("Response");
            AppUtils.handleResponse(response, DTHActivity.this, DTHActivity.this);
        } else if (requestCode == voiceRequestCode && resultCode == RESULT_OK && data != null) {
            ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String speechText = result.get(0).replaceAll(" ", "");
            if (Pattern.compile("\\d+").matcher(speechText).find()) {
                txtCustomerNumber.setText(speechText);
            } else {
                AppUtils.showMessage(DTHActivity.this, getResources().getString(R.string.invalid_customer_number));
            }
        }
    }

    /**
     * Reloads the wallet balance every time the screen returns to the foreground, so it is fresh
     * after adding money elsewhere. The view is looked up first because onMessage writes into it.
     */
    @Override
    public void onResume() {
        super.onResume();
        tvWalletBalance = findViewById(R.id.tvWalletBalance);
        new WalletBalanceRequest(DTHActivity.this, DTHActivity.this, DTHActivity.this, false, 4).send();
    }

    public void onAddMoneyClick(View view) {

    }

    /**
     * Rebuilds the recent-recharges list from scratch. A divider goes before every row except the
     * first, so three recharges give three rows and two dividers.
     */
    @Override
    public void showRecentRecharges(ArrayList<HashMap<String, String>> recentRecharges) {
        recentRechargeLayout.removeAllViews();
        for (int i = 0; i < recentRecharges.size(); i++) {
            if (i > 0) {
                View v = LayoutInflater.from(DTHActivity.this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(v);
            }
            View view = LayoutInflater.from(DTHActivity.this).inflate(R.layout.recent_recharge_view, null);

            ImageView ivOperator = view.findViewById(R.id.ivOperator);
            TextView tvNumber = view.findViewById(R.id.tvNumber);
            TextView tvRechargeAmount = view.findViewById(R.id.tvRechargeAmount);
            TextView tvRechargeDate = view.findViewById(R.id.tvRechargeDate);
            TextView tvStatus = view.findViewById(R.id.tvStatus);

            HashMap<String, String> rechargeDetails = recentRecharges.get(i);
            String rechargeId = rechargeDetails.get("recharge_id");
            String operatorId = rechargeDetails.get("operator_id");
            String operatorImage = rechargeDetails.get("operator_image");
            // Icons here come from the operator_image value in each recharge, not from
            // operatorList, so they do not wait for OperatorIconLoader.
            AppUtils.loadImage(DTHActivity.this, ivOperator, operatorImage);

            tvNumber.setText(rechargeDetails.get("number"));
            tvRechargeAmount.setText(rechargeDetails.get("amount"));
            tvRechargeDate.setText(rechargeDetails.get("date"));
            String status = rechargeDetails.get("status");
            // Each known status gets its own colour and label. A status matching none of the five
            // leaves the layout's default text and colour.
            if (status.equals(TransactionStatus2.SUCCESS.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.green));
                tvStatus.setText(R.string.success);
            } else if (status.equals(TransactionStatus2.FAILED.toString())) {
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.failed);
            } else if (status.equals(TransactionStatus2.PENDING.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                tvStatus.setText(R.string.pending);
            } else if (status.equals(TransactionStatus2.REFUND.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.blue));
                tvStatus.setText(R.string.refund);
            } else if (status.equals(TransactionStatus2.REQUEST.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.gray));
                tvStatus.setText(R.string.request);
            }

            // Tapping a row passes the operator id, the number view, the status and the recharge
            // id to the history click listener.
            view.setOnClickListener(new DthHistoryClickListener(DTHActivity.this, operatorId, tvNumber, status, rechargeId));
            ViewUtils.applyClickEffect(view);
            recentRechargeLayout.addView(view);
        }
    }

    /**
     * Receives plain text and shows it as the wallet balance. This relies on onResume having
     * already set tvWalletBalance.
     */
    @Override
    public void onMessage(String message) {
        tvWalletBalance.setText(message);
    }

    /**
     * Builds the older add-money dialog from settings passed in as arguments, not from JSON. The
     * gateway row takes its flag and its text from the final two arguments.
     */
    @Override
    public void onSettingsChanged(Boolean upi, Boolean upiApps, Boolean paymentGateway, Boolean icici, Boolean collectPay, Boolean qr, String upiMsg, String upiAppMsg, String paymentGatewayMsg, String iciciMsg, Boolean paytm, String paytmMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(DTHActivity.this);
        View dialogView = LayoutInflater.from(DTHActivity.this).inflate(R.layout.add_money_dialog, null);

        RoundRectView bankingLayout = dialogView.findViewById(R.id.upi_layout);
        RoundRectView netbankingLayout = dialogView.findViewById(R.id.bank_layout);
        RoundRectView upiLayout = dialogView.findViewById(R.id.upi_apps_layout);
        RoundRectView paymentGatewayLayout = dialogView.findViewById(R.id.payment_gateway_layout);
        RoundRectView qrLayout = dialogView.findViewById(R.id.icici_layout);
        RoundRectView collectPayLayout = dialogView.findViewById(R.id.collect_pay_request_layout);
        RoundRectView qrStaticCodeLayout = dialogView.findViewById(R.id.vpa_layout);

        TextView tvBankAccOptMsg = dialogView.findViewById(R.id.tvUPIMsg);
        TextView tvNetBankingMsg = dialogView.findViewById(R.id.tvBankMsg);
        TextView tvUpiOptMsg = dialogView.findViewById(R.id.tvUPIAppMsg);
        TextView tvPaymentGatewayMsg = dialogView.findViewById(R.id.tvPaymentGatewayMsg);
        TextView tvQRMsg = dialogView.findViewById(R.id.tvICICIMsg);
        TextView tvQRStaticCodeMsg = dialogView.findViewById(R.id.tvVPAMsg);

        tvBankAccOptMsg.setText(upiMsg);
        tvUpiOptMsg.setText(upiAppMsg);
        tvPaymentGatewayMsg.setText(paytmMsg);
        tvQRMsg.setText(iciciMsg);
        // The static-code row is always hidden and its text cleared. Its listener only dismisses
        // the dialog, and it is left out of the click-effect list.
        tvQRStaticCodeMsg.setText("");

        if (upi) {
            bankingLayout.setVisibility(View.VISIBLE);
        } else {
            bankingLayout.setVisibility(View.GONE);
        }

        if (upiApps) {
            upiLayout.setVisibility(View.VISIBLE);
        } else {
            upiLayout.setVisibility(View.GONE);
        }

        if (paytm) {
            paymentGatewayLayout.setVisibility(View.VISIBLE);
        } else {
            paymentGatewayLayout.setVisibility(View.GONE);
        }

        if (icici) {
            qrLayout.setVisibility(View.VISIBLE);
        } else {
            qrLayout.setVisibility(View.GONE);
        }

        if (collectPay) {
            collectPayLayout.setVisibility(View.VISIBLE);
        } else {
            collectPayLayout.setVisibility(View.GONE);
        }

        qrStaticCodeLayout.setVisibility(View.GONE);

        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        bankingLayout.setOnClickListener(new AddMoneyClickListener(DTHActivity.this, dialog));
        netbankingLayout.setOnClickListener(new FundRequestClickListener(DTHActivity.this, dialog));
        upiLayout.setOnClickListener(new SelectUpiAppClickListener(DTHActivity.this, dialog));
        paymentGatewayLayout.setOnClickListener(new PaytmAddMoneyClickListener(DTHActivity.this, dialog));
        qrLayout.setOnClickListener(new IciciAddMoneyClickListener(DTHActivity.this, dialog));
        collectPayLayout.setOnClickListener(new CollectPayRequestClickListener(DTHActivity.this, dialog));
        qrStaticCodeLayout.setOnClickListener(new DismissClickListener(dialog));
        ViewUtils.applyClickEffect(bankingLayout, netbankingLayout, upiLayout, paymentGatewayLayout, qrLayout, collectPayLayout);
    }

    /**
     * Downloads one operator's icon off the main thread and writes it back into operatorList. It
     * is a raw AsyncTask, so input and result are Objects that get cast.
     */
    public final class OperatorIconLoader extends AsyncTask {
        public Operator operator;
        @Override
        public Object doInBackground(Object[] objects) {
            this.operator = ((Operator[]) objects)[0];
            // An empty image name skips the network and yields null, the same result as a failed
            // download.
            if (!operator.getImage_name().equals("")) {
                String imageURL = ApiUrls.OPERATOR_IMAGE_URL + operator.getImage_name();
                try {
                    URL url = new URL(imageURL);
                    // Opens the stream through Firebase Performance's wrapper so the request is
                    // timed. Try-with-resources closes the stream once it is decoded, even on
                    // failure.
                    try (InputStream stream = FirebasePerfUrlConnection.openStream(url)) {
                        Bitmap bmp = BitmapFactory.decodeStream(stream);
                        return bmp;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Runs on the main thread, so changing operatorList here does not race the adapter reads
         * in onResult. It builds a new Operator with the bitmap, which may be null, and replaces
         * the entry found by operator id.
         */
        @Override
        public void onPostExecute(Object o) {
            Bitmap image = (Bitmap) o;
            super.onPostExecute(image);
            Operator operator = new Operator(this.operator.getOperator_id(), this.operator.getOperator_name(), this.operator.getImage_name(), image);
            // The index is looked up in the current list, so the result lands correctly even if
            // other entries have been replaced since the task started.
            int pos = AppUtils.getOperatorIndex(operatorList, operator.getOperator_id());
            operatorList.set(pos, operator);
        }
    }

    /**
     * Opens the same picker as tapping the operator field, so both routes return under 9876.
     */
    public void onChangeOperatorClick(View view) {
        openOperatorSelector();
    }

    /**
     * Starts free-form speech recognition under voiceRequestCode. If no recognizer activity
     * exists, the launch throws, and the catch shows a not-supported message.
     */
    public void onVoiceInputClick(View view) {
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak Now");
            startActivityForResult(intent, voiceRequestCode);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showMessage(DTHActivity.this, getResources().getString(R.string.voice_search_not_supported));
        }
    }

    /**
     * Asks the server for the commission on this recharge. Number and operator must pass
     * validateInputs, and the amount must parse to more than zero: "abc", "0" and "-5" all put an
     * error on the amount field, while "150" sends the request.
     */
    public void onCashbackClick(View view) {
        if (validateInputs(false)) {
            String amount = txtAmount.getText().toString().trim();
            Double amnt;
            try {
                amnt = Double.parseDouble(amount);
            } catch (Exception e) {
                amnt = 0.0;
            }
            if (amnt.compareTo(0.0) <= 0) {
                txtAmount.setError(getResources().getString(R.string.please_enter_amount));
                txtAmount.requestFocus();
            } else {
                String service = String.valueOf(4);
                // Set before the call, so onResult parses the reply as a commission.
                requestType = commissionRequest;
                HashMap<String, String> params = new HashMap<>();
                params.put("service_type", AppUtils.encode(service));
                InputUtils.putText(txtCustomerNumber, params, "number");
                InputUtils.putText(txtOperatorID, params, "operator_id");
                // The amount is encoded as typed, without the trim used when it was parsed above.
                params.put("amount", AppUtils.encode(txtAmount.getText().toString()));
                new ApiCall(DTHActivity.this, DTHActivity.this, ApiUrls.DTH_COMMISSION, params, DTHActivity.this, true).send();
            }
        }
    }

    /**
     * Opens the selected operator's plans; the tapped plan's amount comes back under 6489 into the
     * amount field. Without an operator it asks for one first.
     */
    public void onPlansClick(View view) {
        if (InputUtils.textEquals(txtOperatorID, "") || InputUtils.textEquals(txtOperatorID, "0")) {
            AppUtils.showMessage(DTHActivity.this, getResources().getString(R.string.please_select_operator));
        } else {
            Intent intent = new Intent(DTHActivity.this, DTHPlansActivity.class);
            intent.putExtra("OperatorID", txtOperatorID.getText().toString().trim());
            startActivityForResult(intent, 6489);
        }
    }
}
