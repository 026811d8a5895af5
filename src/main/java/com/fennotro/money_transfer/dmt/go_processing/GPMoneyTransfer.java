/*
 * Lets the user send money to a beneficiary passed in through the intent, in a fixed sequence.
 * onCreate fills the beneficiary fields and fetches the transfer modes. onViewChargesClick asks
 * the server for the charges on the chosen mode and amount. onTransferClick confirms, collects a
 * PIN through EnterPIN, and the transfer itself is then posted from onActivityResult. All three
 * server calls report back through the single onResult callback, which uses the shared
 * requestState field to tell the responses apart, so requestState must be set before each ApiCall
 * is sent. A transfer that needs an OTP goes through GPTransferVerificationCode before openReceipt
 * hands the final details to DMTReceipt.
 */
package com.fennotro.money_transfer.dmt.go_processing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ResponseCode;
import app.core.ResultCodes;
import app.core.ViewUtils;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.EnterPIN;
import com.fennotro.data.Operator;
import com.fennotro.money_transfer.dmt.DMTReceipt;
import com.fennotro.money_transfer.dmt.go_processing.data.GPBeneficiary;
import com.fennotro.shreerecharge.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

import app.request.RequestConfig;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.dialog.ConfirmDialog;
import app.util.InputUtils;

/**
 * Acts as its own ApiResponseListener: every ApiCall it sends passes this as the listener, so
 * every result arrives in onResult.
 */
public class GPMoneyTransfer extends AppCompatActivity implements ApiResponseListener {

    /**
     * These fields are filled from the Beneficiary extra. The transfer request sends their current
     * text rather than the beneficiary object, except for the bank code, which is read from
     * beneficiary.
     */
    public TextInputEditText beneficiaryCode, beneficiaryName, accountNumber, ifscCode, amount, bankName;
    public Button transferButton, viewChargesButton;
    public AutoCompleteTextView modeDropdown;
    /**
     * modeView holds the operator_id of the mode picked in modeDropdown, and the charges and
     * transfer requests send it as operator_id. The validation treats the text "0" there as no
     * mode chosen. The other views show the charges figures and are blanked by resetChargesView.
     */
    public TextView modeView, amountView, commissionView, customerFeeView, chargesView, gstView;
    /**
     * Set only when both intent extras are present; the transfer request later reads its bank code
     * from it.
     */
    public GPBeneficiary beneficiary;
    public String mobileNumber;

    /**
     * Records which request is in flight so onResult can route the response. It is compared
     * against the three state values below with compareTo, so it must be updated just before each
     * ApiCall. A reply that arrives after a newer request has started is routed by the newer
     * state.
     */
    public Integer requestState = 0;
    public Integer stateFetchOperators = 1;
    public Integer stateTransfer = 2;
    public Integer stateCharges = 3;

    /**
     * Made visible only by a successful charges response, and hidden again whenever the amount or
     * the mode changes.
     */
    public RoundRectView chargesLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g_p_money_transfer);
        getSupportActionBar().setTitle(R.string.dmt);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        beneficiaryCode = findViewById(R.id.txtBeneficiaryCode);
        beneficiaryName = findViewById(R.id.txtBeneficiaryName);
        accountNumber = findViewById(R.id.txtAccountNumber);
        ifscCode = findViewById(R.id.txtIFSCCode);
        transferButton = findViewById(R.id.btnTransfer);
        amount = findViewById(R.id.txtAmount);
        modeDropdown = findViewById(R.id.txtMode);
        viewChargesButton = findViewById(R.id.btnViewCharges);
        chargesLayout = findViewById(R.id.chargesLayout);
        amountView = findViewById(R.id.tvAmount);
        commissionView = findViewById(R.id.tvCommission);
        customerFeeView = findViewById(R.id.tvCustomerFee);
        chargesView = findViewById(R.id.tvCharges);
        gstView = findViewById(R.id.tvGST);
        bankName = findViewById(R.id.txtBank);
        modeView = findViewById(R.id.tvMode);

        Intent intent = getIntent();
        // Both extras are needed. Without them no modes are fetched, the dropdown stays empty and
        // beneficiary stays null.
        if (intent.hasExtra("Beneficiary") && intent.hasExtra("MobileNumber")){
            beneficiary = (GPBeneficiary)intent.getSerializableExtra("Beneficiary");
            beneficiaryCode.setText(beneficiary.getBeneficiary_id());
            beneficiaryName.setText(beneficiary.getBeneficiary_name());
            accountNumber.setText(beneficiary.getBeneficiary_account_no());
            ifscCode.setText(beneficiary.getBeneficiary_ifsc_code());
            bankName.setText(beneficiary.getBeneficiary_bank_name());

            mobileNumber = intent.getStringExtra("MobileNumber");

            // Transfer modes are requested with an empty parameter map, and the reply is handled
            // in the stateFetchOperators branch of onResult.
            requestState = stateFetchOperators;
            HashMap<String, String> data = new HashMap<>();
            new ApiCall(this, this, ApiUrls.GP_TRANSFER_MODES,
                    data, this, true).send();
        }

        // Opens the suggestion list on a plain tap, so a mode can be picked without typing a
        // filter.
        modeDropdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                modeDropdown.showDropDown();
            }
        });

        amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            // Any edit to the amount invalidates the charges already shown. The transfer button
            // stays hidden until charges are fetched again for the new amount.
            @Override
            public void afterTextChanged(Editable editable) {
                resetChargesView(GPMoneyTransfer.this);
            }
        });

        ViewUtils.applyClickEffect(transferButton, viewChargesButton);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9874 is the request code used when EnterPIN is launched from the confirm dialog. The
        // transfer is sent only if that activity returns RESULT_OK with a Status extra of true, so
        // a cancelled or failed PIN entry does nothing.
        if (requestCode == 9874) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    if (InputUtils.getBooleanExtra(data, "Status", false)) {
                        // Set before the request so that the reply goes to the transfer branch of
                        // onResult.
                        requestState = stateTransfer;
                        // Collect the transfer details to send to the server
                        HashMap<String, String> make_payment_data = new HashMap<>();
                        InputUtils.putText(amount, make_payment_data, "amount");
                        InputUtils.putText(modeView, make_payment_data, "operator_id");
                        make_payment_data.put("mobile_number", AppUtils.encode(mobileNumber));
                        InputUtils.putText(beneficiaryCode, make_payment_data, "beneficiary_id");
                        // The bank code is not on screen, so it is taken from the beneficiary
                        // object; this relies on onCreate having set beneficiary.
                        make_payment_data.put("beneficiary_bank_code", AppUtils.encode(beneficiary.getBeneficiary_bank_code()));
                        InputUtils.putText(accountNumber, make_payment_data, "beneficiary_account_no");
                        InputUtils.putText(bankName, make_payment_data, "beneficiary_bank_name");
                        InputUtils.putText(ifscCode, make_payment_data, "beneficiary_ifsc_code");
                        make_payment_data.put("beneficiary_name", AppUtils.encode(beneficiaryName.getText().toString().trim()));
                        new ApiCall(this, this, ApiUrls.GP_MONEY_TRANSFER,
                                make_payment_data, this, true).send();
                    }
                }
            }
        } else if (requestCode == 100){
            // Request code 100 belongs to the OTP verification screen, whose Response extra
            // carries the transfer JSON that openReceipt parses.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    openReceipt(data.getStringExtra("Response"));
                }
            }
        }
    }

    /**
     * Validates the form in a fixed order and stops at the first problem: beneficiary code, name,
     * account number, IFSC code, then mode, then amount. An amount that fails to parse becomes
     * zero, so an empty or non-numeric field is rejected the same way as zero.
     */
    public void onTransferClick(View v){
        BigDecimal amt;
        try {
            amt = new BigDecimal(amount.getText().toString().trim());
        } catch (Exception e){
            amt = BigDecimal.ZERO;
        }

        Boolean flag;
        if (InputUtils.textEquals(beneficiaryCode, "")){
            flag = false;
            Integer messageType = ResultCodes.ERROR;
            AppUtils.showMessage(this, getResources().getString(R.string.please_enter_beneficiary_code));
        } else if (InputUtils.textEquals(beneficiaryName, "")){
            flag = false;
            Integer messageType = ResultCodes.ERROR;
            AppUtils.showMessage(this, getResources().getString(R.string.please_enter_beneficiary_name));
        } else if (InputUtils.textEquals(accountNumber, "")){
            flag = false;
            Integer messageType = ResultCodes.ERROR;
            AppUtils.showMessage(this, getResources().getString(R.string.please_enter_account_number));
        } else if (InputUtils.textEquals(ifscCode, "")){
            flag = false;
            Integer messageType = ResultCodes.ERROR;
            AppUtils.showMessage(this, getResources().getString(R.string.please_enter_ifsc_code));
        } else if (!InputUtils.textEquals(modeView,"0")){
            // compareTo returns -1, 0 or 1, so < 1 rejects zero and negatives. For example, "0.00"
            // gives 0 and is rejected, while "0.01" gives 1 and passes.
            if (amt.compareTo(BigDecimal.ZERO) < 1) {
                flag = false;
                amount.setError(getResources().getString(R.string.please_enter_amount));
                amount.requestFocus();
            } else {
                flag = true;
            }
        } else {
            flag = false;
            Integer messageType = ResultCodes.ERROR;
            AppUtils.showMessage(this, getResources().getString(R.string.please_select_mode));
        }

        if (flag) {

            String title = getResources().getString(R.string.dmt);
            String text = getResources().getString(R.string.are_you_sure_you_want_to_transfer);
            String positiveButtonText = getResources().getString(R.string.yes);
            // Yes closes the dialog and opens EnterPIN with request code 9874. The actual transfer
            // call is made later in onActivityResult.
            RequestConfig yesButton = new RequestConfig(positiveButtonText, R.drawable.ic_baseline_check_30, dialog -> {
                ((ConfirmDialog) dialog).dismiss();
                Intent in = new Intent(GPMoneyTransfer.this, EnterPIN.class);
                in.putExtra("isRecharge", true);
                in.putExtra("ServiceType", "GP_DMT");
                startActivityForResult(in, 9874);
            });
            String negativeButtonText = getResources().getString(R.string.no);
            // No only dismisses the dialog and leaves the form as it is.
            RequestConfig noButton = new RequestConfig(negativeButtonText, R.drawable.ic_baseline_close_24, dialog -> ((ConfirmDialog) dialog).dismiss());
            ConfirmDialog cd = new ConfirmDialog(this, title, text, false, yesButton, noButton);
            cd.show();
        }
    }

    /**
     * Checks the mode before the amount, then posts operator_id and amount to the charges
     * endpoint. The reply in onResult reveals the charges panel and the transfer button.
     */
    public void onViewChargesClick(View v){
        BigDecimal amt;
        try {
            amt = new BigDecimal(amount.getText().toString().trim());
        } catch (Exception e){
            amt = BigDecimal.ZERO;
        }

        Boolean flag;
        if (InputUtils.textEquals(modeView,"0")){
            flag = false;
            Integer messageType = ResultCodes.ERROR;
            AppUtils.showMessage(this, getResources().getString(R.string.please_select_mode));
        } else if (amt.compareTo(BigDecimal.ZERO) < 1) {
            flag = false;
            amount.setError(getResources().getString(R.string.please_enter_amount));
            amount.requestFocus();
        } else {
            flag = true;
        }

        if (flag) {
            requestState = stateCharges;
            HashMap<String, String> data = new HashMap<>();
            InputUtils.putText(modeView, data, "operator_id");
            data.put("amount", AppUtils.encode(amount.getText().toString().trim()));
            new ApiCall(this, this, ApiUrls.GP_TRANSFER_CHARGES,
                    data, this, true).send();
        }
    }

    /**
     * Static, but it acts on the given activity's views: it shows the view-charges button, hides
     * the charges panel and the transfer button, and blanks every charge figure. It runs on every
     * amount edit and every mode pick, which keeps the shown charges tied to the current inputs.
     */
    public static void resetChargesView(GPMoneyTransfer context){
        context.viewChargesButton.setVisibility(View.VISIBLE);
        context.chargesLayout.setVisibility(View.GONE);
        context.transferButton.setVisibility(View.GONE);
        context.amountView.setText("");
        context.customerFeeView.setText("");
        context.chargesView.setText("");
        context.gstView.setText("");
        context.commissionView.setText("");
    }

    /**
     * Builds the DMTReceipt extras from a transfer JSON object, whether that object came straight
     * from the transfer response or back from the OTP screen. Every key read here is required: if
     * one is missing or the text is not JSON, the outer catch swallows the error and no receipt
     * opens. The receipt is marked as successful, with the full amount as SuccessAmount and "0" as
     * FailedAmount.
     */
    public void openReceipt(String in){
        Intent intent;
        try{
            JSONObject jsonObject = new JSONObject(in);
            String beneficiaryID = jsonObject.getString("beneficiary_id");
            String beneficiaryName = jsonObject.getString("beneficiary_name");
            String beneficiaryAccNo = jsonObject.getString("beneficiary_account_no");
            String beneficiaryBankName = jsonObject.getString("beneficiary_bank_name");
            String beneficiaryIFSCCode = jsonObject.getString("beneficiary_ifsc_code");
            String transferType = jsonObject.getString("transfer_type");
            String amount = jsonObject.getString("amount");
            String bankRefNo = jsonObject.getString("bank_trans_id");
            String requestID = jsonObject.getString("client_trans_id");
            String responseID = jsonObject.getString("message");
            String datetime = jsonObject.getString("datetime");
            String customerFee = jsonObject.getString("customer_fee");

            // Starts as the current time, so a datetime that fails to parse appears on the receipt
            // as the moment of opening rather than stopping it.
            Date date = new Date();
            try {
                date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(datetime);
            } catch (ParseException e) { e.printStackTrace(); }
            // Reformats to day-first order on a 12-hour clock, with the AM/PM marker of the
            // default locale; a time of 13:05:09 becomes 01:05:09 PM.
            SimpleDateFormat formatter2 = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
            datetime = formatter2.format(date);

            intent = new Intent(GPMoneyTransfer.this, DMTReceipt.class);
            intent.putExtra("BeneficiaryCode", beneficiaryID);
            intent.putExtra("BeneficiaryName", beneficiaryName);
            intent.putExtra("AccountNumber", beneficiaryAccNo);
            intent.putExtra("Bank", beneficiaryBankName);
            intent.putExtra("IFSCode", beneficiaryIFSCCode);
            intent.putExtra("Mode", transferType);
            intent.putExtra("Amount", amount);
            intent.putExtra("ReferenceNumber", bankRefNo);
            intent.putExtra("RequestID", requestID);
            intent.putExtra("Message", responseID);
            intent.putExtra("SuccessAmount", amount);
            intent.putExtra("FailedAmount", "0");
            intent.putExtra("CCF", customerFee);
            intent.putExtra("TransactionDate", datetime);
            intent.putExtra("Status", getResources().getString(R.string.success));
            startActivity(intent);
            // Finishes this screen, so going back from the receipt does not return to the filled
            // form.
            finish();
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Routes the reply by requestState to one of three branches; a requestState that matches none
     * of them leaves the result unused.
     */
    @Override
    public void onResult(String result, boolean isError) {
        // Only responses with isError false are handled.
        if (!isError) {
            // The modes reply is a JSON object whose keys are operator ids and whose values are
            // the display names. A parse failure keeps the modes read so far, and the adapter is
            // set with whatever list was built, even an empty one.
            if (requestState.compareTo(stateFetchOperators) == 0) {
                ArrayList<Operator> operators = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Iterator<String> iterator = jsonObject.keys();

                    while (iterator.hasNext()) {
                        String operator_id = iterator.next();
                        String operator_name = jsonObject.getString(operator_id);
                        Operator operator = new Operator(operator_id, operator_name, "", null);
                        operators.add(operator);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ArrayAdapter<Operator> container = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, operators);
                modeDropdown.setAdapter(container);
                // Choosing a mode stores its id in modeView and clears any charges shown for the
                // previous mode.
                modeDropdown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        Operator item = (Operator) modeDropdown.getAdapter().getItem(i);
                        modeView.setText(item.getOperator_id());
                        resetChargesView(GPMoneyTransfer.this);
                    }
                });
            } else if (requestState.compareTo(stateTransfer) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    // On SUCCESS, the nested response decides the route. An otp_status of "1"
                    // sends the user to GPTransferVerificationCode with request code 100, and
                    // anything else goes straight to openReceipt with that response object. On
                    // FAILURE only the message is shown, and any other status is ignored.
                    if (status.equals(ResponseCode.SUCCESS.toString())) {
                        JSONObject response = jsonObject.getJSONObject("response");
                        String otp_status = response.getString("otp_status");
                        if (otp_status.equals("1")){ // OTP is required for verification.
                            String otpMessage = response.getString("remarks");
                            Integer messageType = ResultCodes.INFO;
                            AppUtils.showMessage(this, otpMessage);
                            String transactionID = response.getString("trans_id");
                            // The request object from the reply is forwarded to the verification
                            // screen as a JSON string.
                            String requestJSON = response.getJSONObject("request").toString();

                            Intent intent = new Intent(GPMoneyTransfer.this, GPTransferVerificationCode.class);
                            intent.putExtra("MobileNumber", mobileNumber);
                            intent.putExtra("TransactionID", transactionID);
                            intent.putExtra("Request", requestJSON);
                            startActivityForResult(intent, 100);
                        } else {
                            Integer messageType = ResultCodes.INFO;
                            AppUtils.showMessage(this, message);
                            openReceipt(response.toString());
                        }
                    } else if (status.equals(ResponseCode.FAILURE.toString())) {
                        Integer messageType = ResultCodes.INFO;
                        AppUtils.showMessage(this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestState.compareTo(stateCharges) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");

                    // All five figures are read as strings, and each falls back to zero if it is
                    // not a valid number. service_charge must be present, because getString throws
                    // otherwise and skips the whole display, but its value is not used.
                    if (status.equals(ResponseCode.CHARGES_SUCCESS.toString())) {
                        JSONObject message = jsonObject.getJSONObject("message");
                        String amt = message.getString("amount");
                        String ccf = message.getString("customer_fee");
                        String charges = message.getString("charges");
                        String gst = message.getString("gst");
                        message.getString("service_charge");
                        String commission = message.getString("commission");

                        BigDecimal amount;
                        try {
                            amount = new BigDecimal(amt);
                        } catch (Exception e){
                            amount = BigDecimal.ZERO;
                        }

                        BigDecimal customerFee;
                        try {
                            customerFee = new BigDecimal(ccf);
                        } catch (Exception e){
                            customerFee = BigDecimal.ZERO;
                        }

                        BigDecimal charge;
                        try {
                            charge = new BigDecimal(charges);
                        } catch (Exception e){
                            charge = BigDecimal.ZERO;
                        }

                        BigDecimal GST;
                        try {
                            GST = new BigDecimal(gst);
                        } catch (Exception e){
                            GST = BigDecimal.ZERO;
                        }

                        BigDecimal comm;
                        try {
                            comm = new BigDecimal(commission);
                        } catch (Exception e){
                            comm = BigDecimal.ZERO;
                        }

                        // Each figure is shown rounded to two places with HALF_UP: "12.345" shows
                        // as 12.35, "5" as 5.00, and a non-numeric value as 0.00.
                        viewChargesButton.setVisibility(View.GONE);
                        chargesLayout.setVisibility(View.VISIBLE);
                        transferButton.setVisibility(View.VISIBLE);
                        amountView.setText(amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        customerFeeView.setText(customerFee.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        chargesView.setText(charge.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        gstView.setText(GST.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        commissionView.setText(comm.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    } else if (status.equals(ResponseCode.CHARGES_FAILURE.toString())) {
                        String msg = jsonObject.getString("message");
                        Integer messageType = ResultCodes.INFO;
                        AppUtils.showMessage(this, getResources().getString(R.string.failed_to_calculate_charges) + " " + msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
