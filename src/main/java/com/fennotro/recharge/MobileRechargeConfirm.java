/*
 * Confirmation screen for a prepaid or postpaid mobile recharge. onCreate fills the views from the
 * launching intent, and the promocode link opens SelectPromocode, whose result fills the promocode
 * views. Confirming checks the amount, optionally asks for a PIN, then sends a wallet balance
 * request. onMessage stores its output as walletBalance and requests payment settings.
 * onSettingsChanged then shows a payment menu dialog whose option listeners take over.
 * submitRecharge and onSelected both return the response and amount to MobileActivity and close
 * the screen.
 */
package com.fennotro.recharge;


import android.app.AlertDialog;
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
import app.paymentlog.ResponseHandler;
import app.payment.response.ServerResponseHandler;
import app.qrcode2.PaymentOptionsCallback;
import app.recharge.listeners.MobileBalanceCheckListener;
import app.recharge.listeners.MobileRechargeSubmitListener;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.EnterPIN;
import com.fennotro.shreerecharge.R;

import java.util.HashMap;
import app.core.ApiCall;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.InputUtils;
import app.request.WalletBalanceRequest;

public class MobileRechargeConfirm extends AppCompatActivity implements SelectionListener, MessageListener, PaymentOptionsCallback {

    public TextView operatorCircleView, mobileNumberView, planView, applyPromocodeView, promocodeIdView, promocodeView, promocodeDescriptionView, customerNameView, dueDateView, billAmountView;
    public LinearLayout promocodeLayout, postpaidLayout, planLayout;
    public EditText amountInput;
    public ImageView operatorImage, removePromocodeIcon;
    /**
     * billDetails stays empty unless a postpaid intent carries BillDetails, so prepaid requests
     * send an empty bill_fetch. walletBalance shows "0.00" in the payment menu until onMessage
     * replaces it.
     */
    public String mobileNumber, operator, circle, serviceType, operatorId, circleId, serviceTypeId, billDetails = "", checkToken = "1", walletBalance = "0.00";
    public Button confirmButton;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_recharge_confirm);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.confirmation);

        operatorImage = findViewById(R.id.ivOperator);
        removePromocodeIcon = findViewById(R.id.ivRemove);
        operatorCircleView = findViewById(R.id.tvOperatorCircle);
        mobileNumberView = findViewById(R.id.tvMobileNumber);
        planView = findViewById(R.id.tvPlan);
        amountInput = findViewById(R.id.txtAmount);
        applyPromocodeView = findViewById(R.id.tvApplyPromocode);
        promocodeIdView = findViewById(R.id.tvPromocodeID);
        promocodeView = findViewById(R.id.tvPromocode);
        promocodeDescriptionView = findViewById(R.id.tvPromocodeDescription);
        promocodeLayout = findViewById(R.id.promocode_layout);
        confirmButton = findViewById(R.id.btnConfirm);
        postpaidLayout = findViewById(R.id.postpaidLayout);
        planLayout = findViewById(R.id.planLayout);
        customerNameView = findViewById(R.id.tvName);
        dueDateView = findViewById(R.id.tvDueDate);
        billAmountView = findViewById(R.id.tvBillAmount);

        applyPromocodeView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        promocodeLayout.setVisibility(View.GONE);
        postpaidLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // All ten extras must be present; if any is missing, nothing is read, the string fields
        // stay null, and string concatenation below shows "null, null" as the operator and circle.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("Operator") && intent.hasExtra("Circle") && intent.hasExtra("Amount") && intent.hasExtra("ServiceType") && intent.hasExtra("OperatorID") && intent.hasExtra("CircleID") && intent.hasExtra("ServiceTypeID") && intent.hasExtra("OperatorImage") && intent.hasExtra("Plan")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            operator = intent.getStringExtra("Operator");
            circle = intent.getStringExtra("Circle");
            String amount = intent.getStringExtra("Amount");
            serviceType = intent.getStringExtra("ServiceType");
            operatorId = intent.getStringExtra("OperatorID");
            circleId = intent.getStringExtra("CircleID");
            serviceTypeId = intent.getStringExtra("ServiceTypeID");
            byte[] arr = intent.getByteArrayExtra("OperatorImage");
            String plan = intent.getStringExtra("Plan");
            planView.setText(plan);
            operatorImage.setImageBitmap(AppUtils.decodeBitmap(arr));

            // Any service type other than these two keeps the confirmation title and whatever plan
            // visibility and input state the layout declares.
            if (serviceType.equals("Prepaid-Mobile")) {
                getSupportActionBar().setTitle(R.string.prepaid_mobile);
                planLayout.setVisibility(View.VISIBLE);
                amountInput.setEnabled(false);
            } else if (serviceType.equals("Postpaid-Mobile")) {
                getSupportActionBar().setTitle(R.string.postpaid_mobile);
                planLayout.setVisibility(View.GONE);
                amountInput.setEnabled(true);
            }
            // The intent amount is set first so a postpaid bill amount below can overwrite it.
            amountInput.setText(amount);

            // The postpaid block runs only when all three of DueDate, BillAmount and Name are
            // present; otherwise the postpaid layout stays hidden.
            if (serviceType.equals("Postpaid-Mobile")) {
                if (intent.hasExtra("DueDate") && intent.hasExtra("BillAmount") && intent.hasExtra("Name")) {
                    String dueDate = intent.getStringExtra("DueDate");
                    String billAmount = intent.getStringExtra("BillAmount");
                    String name = intent.getStringExtra("Name");
                    postpaidLayout.setVisibility(View.VISIBLE);
                    customerNameView.setText(name);
                    dueDateView.setText(dueDate);
                    billAmountView.setText(billAmount);
                    Double bill_amount;
                    try {
                        bill_amount = Double.parseDouble(billAmount);
                    } catch (Exception e) {
                        bill_amount = 0.0;
                    }
                    // For example, "450.00" parses to 450.0 and replaces the amount, while "0" or
                    // an unparsable value falls back to 0.0 and keeps the intent amount.
                    if (bill_amount > 0.0) {
                        amountInput.setText(billAmount);
                    }
                    if (intent.hasExtra("BillDetails")) {
                        billDetails = intent.getStringExtra("BillDetails");
                    }
                }

            }
        }

        mobileNumberView.setText(mobileNumber);
        operatorCircleView.setText(operator + ", " + circle);

        applyPromocodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                Intent intent = new Intent(MobileRechargeConfirm.this, SelectPromocode.class);
                // Sends the amount as currently typed and trimmed, so a postpaid user's edited
                // amount is what promocodes are matched against.
                intent.putExtra("recharge_amount", amountInput.getText().toString().trim());
                intent.putExtra("operator_id", operatorId);
                intent.putExtra("service_type", serviceType);
                startActivityForResult(intent, 1234);
            }
        });

        removePromocodeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                // Clearing the hidden id view matters because submitRecharge reads promocode_id
                // from it; an empty id is sent when no promocode is applied.
                promocodeIdView.setText("");
                promocodeView.setText("");
                promocodeDescriptionView.setText("");
                promocodeLayout.setVisibility(View.GONE);
                applyPromocodeView.setVisibility(View.VISIBLE);
            }
        });

        ViewUtils.applyClickEffect(confirmButton, applyPromocodeView, removePromocodeIcon);
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 9874: PIN entry, 1234: promocode selection
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            // A missing Status extra defaults to false, in which case nothing happens and the user
            // stays on this screen.
            Boolean status = InputUtils.getBooleanExtra(data, "Status", false);
            if (status) {
                // checkToken "1" marks that the PIN was entered; the direct path in onConfirmClick
                // sets "0" instead.
                checkToken = "1";
                new WalletBalanceRequest(this, this, this, true, 4).send();
            }
        } else if (requestCode == 1234 && resultCode == RESULT_OK && data != null) {
            String promocodeID = data.getStringExtra("promocode_id");
            String promocodeCode = data.getStringExtra("promocode");
            String promocodeDescription = data.getStringExtra("description");

            promocodeIdView.setText(promocodeID);
            promocodeView.setText(promocodeCode);
            promocodeDescriptionView.setText(promocodeDescription);

            promocodeLayout.setVisibility(View.VISIBLE);
            applyPromocodeView.setVisibility(View.GONE);
        } else if (requestCode == 0) {
            // Request code 0 belongs to ServerResponseHandler, so that result is forwarded to it
            // unchanged.
            ServerResponseHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onMessage(String output) {
        // The stored output is later shown as the wallet balance in onSettingsChanged, which runs
        // after the payment settings request sent here.
        walletBalance = output;
        new ResponseHandler(this, this, ApiUrls.paymentSettings, new HashMap<>(), MobileRechargeConfirm.this, true, 6).execute();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onConfirmClick(View view) {
        Double amount;
        try {
            // An empty or non-numeric entry throws, which sets the amount to 0.0. That value, like
            // any negative or zero amount, shows the error and stops.
            amount = Double.parseDouble(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = 0.0;
        }

        if (amount.compareTo(0.0) <= 0) {
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else {
            Boolean validatePIN = true;
            // When the validate_pin key was never saved, validatePIN stays true, so a PIN is
            // required by default. Only a stored false skips it.
            SharedPreferences sharedPreferences = getSharedPreferences("pin_pref", MODE_PRIVATE);
            if (sharedPreferences.contains("validate_pin")) {
                validatePIN = sharedPreferences.getBoolean("validate_pin", false);
            }

            if (validatePIN) {
                Intent intent = new Intent(MobileRechargeConfirm.this, EnterPIN.class);
                intent.putExtra("isRecharge", true);
                intent.putExtra("ServiceType", "Mobile");
                // EnterPIN answers through onActivityResult with code 9874, which starts the
                // balance request only if Status is true.
                startActivityForResult(intent, 9874);
            } else {
                checkToken = "0";
                new WalletBalanceRequest(this, this, this, true, 4).send();
            }
        }

    }

    @Override
    public final void onSelected(String response) {
        // Hands the listener's response string and the current amount back with RESULT_OK, using
        // the same extras as submitRecharge.
        Intent intent = new Intent(MobileRechargeConfirm.this, MobileActivity.class);
        intent.putExtra("Response", response);
        intent.putExtra("Amount", amountInput.getText().toString().trim());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public final void onSettingsChanged(Boolean upi, Boolean upiApps, Boolean paymentGateway, Boolean icici, Boolean collectPay, Boolean qr, String upiMsg, String upiAppMsg, String paymentGatewayMsg, String iciciMsg, Boolean paytm, String paytmMsg) {
        // Of all the settings, only icici is used. The wallet option is always shown.
        String balance = walletBalance;

        AlertDialog.Builder builder = new AlertDialog.Builder(MobileRechargeConfirm.this);
        View view = LayoutInflater.from(MobileRechargeConfirm.this).inflate(R.layout.payment_menu, null);
        RoundRectView walletLayout = view.findViewById(R.id.wallet_layout);
        RoundRectView upiLayout = view.findViewById(R.id.upi_layout);
        TextView tvWallet = view.findViewById(R.id.tvWallet);
        TextView tvBalance = view.findViewById(R.id.tvWalletBalance);

        // The icici flag alone decides whether the UPI option is shown.
        if (icici) {
            upiLayout.setVisibility(View.VISIBLE);
        } else {
            upiLayout.setVisibility(View.GONE);
        }
        // The app_name_wallet string is used as a format pattern with the app name filled in.
        String walletLabel = String.format(getResources().getString(R.string.app_name_wallet), getResources().getString(R.string.app_name));
        tvWallet.setText(walletLabel);
        tvBalance.setText(balance);

        builder.setView(view);
        AlertDialog alertDialog = builder.create();
        // A transparent window background lets the menu layout's rounded shapes show without the
        // default dialog frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        // Both option listeners receive this activity and the dialog. The wallet option also gets
        // the balance view.
        walletLayout.setOnClickListener(new MobileBalanceCheckListener(this, alertDialog, tvBalance));
        upiLayout.setOnClickListener(new MobileRechargeSubmitListener(this, alertDialog));
    }

    // Sends the recharge request and returns to MobileActivity right away
    public final void submitRecharge(String checkToken) {
        HashMap<String, String> params = new HashMap<>();
        // Every value goes through AppUtils.encode. The ids come from the intent extras, and the
        // amount is read from the input again at submit time.
        params.put("mobile_service_type", AppUtils.encode(serviceTypeId));
        params.put("mobile", AppUtils.encode(mobileNumber));
        params.put("mobile_operator", AppUtils.encode(operatorId));
        params.put("circle", AppUtils.encode(circleId));
        params.put("amount", AppUtils.encode(amountInput.getText().toString().trim()));
        params.put("promocode_id", AppUtils.encode(promocodeIdView.getText().toString().trim()));
        // Uses the parameter, not the checkToken field, so the caller decides which token is sent.
        params.put("checkToken", AppUtils.encode(checkToken));
        params.put("bill_fetch", AppUtils.encode(billDetails));
        new ApiCall(MobileRechargeConfirm.this, ApiUrls.mobileRecharge, params).send();

        Intent intent = new Intent(MobileRechargeConfirm.this, MobileActivity.class);
        // The caller receives the SUBMITTED code, not a server answer, along with the trimmed
        // amount.
        intent.putExtra("Response", ResponseCode.SUBMITTED.toString());
        intent.putExtra("Amount", amountInput.getText().toString().trim());
        setResult(RESULT_OK, intent);
        finish();
    }

}
