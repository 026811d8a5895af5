/*
 * Shows the loan payment collected by Loan, lets the user edit the amount and apply or remove a
 * promocode, and submits the payment. Confirming requires an amount above zero. It then either
 * asks for a PIN through EnterPIN or, when the pin_pref preference turns validation off, submits
 * at once. submitLoanRequest sends the call and immediately returns REQUEST_SUBMITTED to Loan. In
 * a separate path, onMessage stores the wallet balance and fetches payment settings, and
 * onSettingsChanged then shows a payment menu handled by LoanConfirmListener and
 * LoanSubmitListener.
 */
package com.fennotro.recharge.more_services;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.callback.SelectionListener;
import app.core.MessageListener;
import app.core.ResponseCode;
import app.core.ViewUtils;
import app.listeners.LoanConfirmListener;
import app.listeners.LoanSubmitListener;
import app.paymentlog.ResponseHandler;
import app.payment.response.ServerResponseHandler;
import app.qrcode2.PaymentOptionsCallback;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.EnterPIN;
import com.fennotro.recharge.SelectPromocode;
import com.fennotro.shreerecharge.R;

import java.util.HashMap;
import app.core.ApiCall;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.InputUtils;

public class LoanConfirm extends AppCompatActivity implements MessageListener, SelectionListener, PaymentOptionsCallback {

    public TextView operatorView, loanNumberView, mobileNumberView, applyPromocodeView, promocodeIdView, promocodeView, promocodeDescriptionView;
    public EditText amountInput;
    public Button confirmButton;
    public ImageView operatorImageView, removeIcon;
    /**
     * Set from the launching intent in onCreate; they stay null if any required extra is missing.
     */
    public String operatorId, operatorName, loanNumber, customerMobileNumber;
    /**
     * pinStatus records whether the PIN was checked ("1") or skipped ("0"). walletBalance is
     * replaced by onMessage and shown in the payment menu.
     */
    public String pinStatus = "1", walletBalance = "0.00";
    public LinearLayout promocodeLayout;

    /**
     * Sends the payment with AppUtils.encode applied to every value except amount, which
     * InputUtils.putText adds. promocode_id is empty when no promocode is applied, and checkToken
     * is "1" after a PIN check and "0" when skipped. The result is set right after the call is
     * sent rather than from its reply, so Loan shows its submitted dialog for every call.
     */
    public void submitLoanRequest(String checkToken) {

        HashMap<String, String> submitLoanHashMap = new HashMap<>();
        submitLoanHashMap.put("loan_number", AppUtils.encode(loanNumber));
        submitLoanHashMap.put("operator_id", AppUtils.encode(operatorId));
        submitLoanHashMap.put("customer_mobile_number", AppUtils.encode(customerMobileNumber));
        InputUtils.putText(amountInput, submitLoanHashMap, "amount");
        submitLoanHashMap.put("promocode_id", AppUtils.encode(promocodeIdView.getText().toString().trim()));
        submitLoanHashMap.put("checkToken", AppUtils.encode(checkToken));
        new ApiCall(this, ApiUrls.LOAN_PAYMENT, submitLoanHashMap).send();

        Intent intent = new Intent(this, Loan.class);
        String response = ResponseCode.REQUEST_SUBMITTED.toString();
        intent.putExtra("Response", response);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 9874 is the PIN screen; only a true "Status" submits, and a false or
        // missing one leaves this screen open.
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            Boolean status = InputUtils.getBooleanExtra(data, "Status", false);
            if (status) {
                pinStatus = "1";
                submitLoanRequest("1");
            }
        } else if (requestCode == 1234 && resultCode == RESULT_OK && data != null) {
            String promocodeID = data.getStringExtra("promocode_id");
            String promocode = data.getStringExtra("promocode");
            String promocodeDescription = data.getStringExtra("description");

            promocodeIdView.setText(promocodeID);
            promocodeView.setText(promocode);
            promocodeDescriptionView.setText(promocodeDescription);
            promocodeLayout.setVisibility(View.VISIBLE);
            applyPromocodeView.setVisibility(View.GONE);
        } else if (requestCode == 0) {
            ServerResponseHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_confirm);

        getSupportActionBar().setTitle(R.string.loan_emi);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        operatorView = findViewById(R.id.tvOperator);
        loanNumberView = findViewById(R.id.tvLoanNumber);
        mobileNumberView = findViewById(R.id.tvCustomerMobileNumber);
        amountInput = findViewById(R.id.txtAmount);
        confirmButton = findViewById(R.id.btnConfirm);
        operatorImageView = findViewById(R.id.ivOperator);
        applyPromocodeView = findViewById(R.id.tvApplyPromocode);
        promocodeLayout = findViewById(R.id.promocode_layout);
        promocodeIdView = findViewById(R.id.tvPromocodeID);
        promocodeView = findViewById(R.id.tvPromocode);
        removeIcon = findViewById(R.id.ivRemove);
        promocodeDescriptionView = findViewById(R.id.tvPromocodeDescription);

        applyPromocodeView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        promocodeLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // All six extras must be present; if any is missing, the views stay empty and the fields
        // stay null.
        if (intent.hasExtra("Operator") && intent.hasExtra("LoanNumber") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID") && intent.hasExtra("OperatorImage") && intent.hasExtra("CustomerMobileNumber")) {
            operatorName = intent.getStringExtra("Operator");
            loanNumber = intent.getStringExtra("LoanNumber");
            String amount = intent.getStringExtra("Amount");
            operatorId = intent.getStringExtra("OperatorID");
            customerMobileNumber = intent.getStringExtra("CustomerMobileNumber");
            byte[] imageData = intent.getByteArrayExtra("OperatorImage");

            loanNumberView.setText(loanNumber);
            mobileNumberView.setText(customerMobileNumber);
            amountInput.setText(amount);
            operatorView.setText(operatorName);
            operatorImageView.setImageBitmap(AppUtils.decodeBitmap(imageData));
        }

        applyPromocodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The promocode screen receives the amount as currently edited here, along with
                // the operator id and service type.
                Intent intent = new Intent(LoanConfirm.this, SelectPromocode.class);
                InputUtils.putTextExtra(amountInput, intent, "recharge_amount");
                intent.putExtra("operator_id", operatorId);
                intent.putExtra("service_type", "Loan Emi");
                startActivityForResult(intent, 1234);
            }
        });

        removeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the id text makes submitLoanRequest send an empty promocode_id.
                promocodeIdView.setText("");
                promocodeView.setText("");
                promocodeDescriptionView.setText("");
                promocodeLayout.setVisibility(View.GONE);
                applyPromocodeView.setVisibility(View.VISIBLE);
            }
        });

        ViewUtils.applyClickEffect(confirmButton, applyPromocodeView, removeIcon);
    }

    /**
     * An unparsable amount counts as 0.0, so "abc", "0" and "-5" all show the amount error, and
     * only values such as "250" go on.
     */
    public void onConfirmClick(View view) {
        Double amount = null;
        try {
            amount = Double.parseDouble(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = 0.0;
        }

        if (amount.compareTo(0.0) <= 0) {
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else {
            SharedPreferences sharedPreferences = getSharedPreferences("pin_pref", Context.MODE_PRIVATE);
            Boolean validate = true;
            // PIN validation defaults to on; it is skipped only when pin_pref holds validate_pin
            // set to false.
            if (sharedPreferences.contains("validate_pin")) {
                validate = sharedPreferences.getBoolean("validate_pin", false);
            }
            if (validate) {
                Intent intent = new Intent(this, EnterPIN.class);
                intent.putExtra("isRecharge", true);
                intent.putExtra("ServiceType", "Loan Emi");
                startActivityForResult(intent, 9874);
            } else {
                String checkToken = "0";
                pinStatus = checkToken;
                submitLoanRequest(checkToken);
            }
        }
    }

    @Override
    public void onSelected(String response) {
        Intent intent = new Intent(LoanConfirm.this, Loan.class);
        intent.putExtra("Response", response);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onMessage(String message) {
        walletBalance = message;
        HashMap<String, String> walletHashMap = new HashMap<>();
        new ResponseHandler(this, this, ApiUrls.PAYMENT_SETTINGS, walletHashMap, this, true, 6).execute();
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onSettingsChanged(Boolean upi, Boolean upiApps, Boolean paymentGateway, Boolean icici, Boolean collectPay, Boolean qr, String upiMsg, String upiAppMsg, String paymentGatewayMsg, String iciciMsg, Boolean paytm, String paytmMsg) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(LoanConfirm.this);
        LayoutInflater inflater = LayoutInflater.from(LoanConfirm.this);
        View dialogView = inflater.inflate(R.layout.payment_menu, null);

        RoundRectView walletLayout = dialogView.findViewById(R.id.wallet_layout);
        RoundRectView upiLayout = dialogView.findViewById(R.id.upi_layout);
        TextView tvWallet = dialogView.findViewById(R.id.tvWallet);
        TextView tvWalletBalance = dialogView.findViewById(R.id.tvWalletBalance);

        if (icici) {
            upiLayout.setVisibility(View.VISIBLE);
        } else {
            upiLayout.setVisibility(View.GONE);
        }


        tvWallet.setText(String.format(getResources().getString(R.string.app_name_wallet), getResources().getString(R.string.app_name)));
        tvWalletBalance.setText(walletBalance);

        alertDialog.setView(dialogView);
        final AlertDialog mDialog = alertDialog.create();
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.show();

        // Both listeners receive the dialog, and the wallet listener also gets the balance view.
        walletLayout.setOnClickListener(new LoanConfirmListener(this, mDialog, tvWalletBalance));
        upiLayout.setOnClickListener(new LoanSubmitListener(this, mDialog));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
