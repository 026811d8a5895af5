/*
 * Shows the operator, number, amount and icon passed in by UtilitiesPayments, and lets the user
 * attach or remove a promocode through SelectPromocode (request 1234). On confirm it either asks
 * for a PIN through EnterPIN (request 9874) or submits directly, and submitRecharge returns
 * REQUEST_SUBMITTED to the caller. It also receives a wallet balance in onMessage, fetches payment
 * settings with it, shows a payment dialog in onSettingsChanged, and hands any response given to
 * onSelected back to the caller.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;


import app.callback.SelectionListener;
import app.core.MessageListener;
import app.core.ResponseCode;
import app.core.ViewUtils;
import app.listeners.UtilitiesPaymentRequestListener;
import app.listeners.UtilitiesWalletCheckListener;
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

public class UtilitiesPaymentsConfirm extends AppCompatActivity implements MessageListener, PaymentOptionsCallback, SelectionListener {

    /**
     * promocodeIdText holds the chosen promocode id and is empty when none is attached;
     * submitRecharge posts its text as promocode_id.
     */
    public TextView operatorText, numberText, amountText, applyPromocodeText, promocodeText, promocodeDescriptionText, promocodeIdText;
    public Button confirmButton;
    public String operatorName;
    public String rechargeNumber;
    public String operatorId;
    /**
     * Set to "1" when a PIN was verified and to "0" when PIN entry is off, matching the checkToken
     * passed to submitRecharge.
     */
    public String validateStatus = "1";
    public ImageView operatorImage, removePromocodeButton;
    /**
     * Holds "0.00" until onMessage delivers a balance, which the payment dialog then displays.
     */
    public String walletBalance = "0.00";
    public LinearLayout promocodeLayout;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            // The Status extra defaults to false, so a PIN result without it does not submit.
            Boolean status = InputUtils.getBooleanExtra(data, "Status", false);
            if (status) {
                validateStatus = "1";
                submitRecharge("1");
            }
        } else if (requestCode == 1234 && resultCode == RESULT_OK && data != null) {
            // Shows the promocode block in place of the apply link, and fills the hidden id that
            // submitRecharge sends.
            String promocodeId = data.getStringExtra("promocode_id");
            String promocode = data.getStringExtra("promocode");
            String description = data.getStringExtra("description");
            promocodeIdText.setText(promocodeId);
            promocodeText.setText(promocode);
            promocodeDescriptionText.setText(description);
            promocodeLayout.setVisibility(View.VISIBLE);
            applyPromocodeText.setVisibility(View.GONE);
        } else if (requestCode == 0) {
            // Forwarded regardless of resultCode or a null data intent.
            ServerResponseHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    // Reports the request as submitted without waiting for the server's reply
    public final void submitRecharge(String checkToken) {
        // Every value is passed through AppUtils.encode except amount, which InputUtils.putText
        // copies from amountText. With no promocode, promocode_id is sent as an empty string.
        HashMap<String, String> postData = new HashMap<>();
        postData.put("number", AppUtils.encode(rechargeNumber));
        postData.put("operator_id", AppUtils.encode(operatorId));
        InputUtils.putText(amountText, postData, "amount");
        postData.put("promocode_id", AppUtils.encode(promocodeIdText.getText().toString().trim()));
        postData.put("checkToken", AppUtils.encode(checkToken));

        ApiCall apiRequest = new ApiCall(UtilitiesPaymentsConfirm.this, ApiUrls.UTILITIES_PAYMENT, postData);
        apiRequest.send();

        // Only the Response extra matters to the caller, which reads it in its request 7001
        // branch.
        Intent intent = new Intent(this, UtilitiesPayments.class);
        intent.putExtra("Response", ResponseCode.REQUEST_SUBMITTED.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    public void onConfirmClick(View view) {
        // PIN entry is required unless the validate_pin preference exists and holds false; a
        // missing key keeps the default of true.
        Boolean validatePin = true;
        SharedPreferences sp = getSharedPreferences("pin_pref", Context.MODE_PRIVATE);

        if (sp.contains("validate_pin"))
            validatePin = sp.getBoolean("validate_pin", false);

        if (validatePin) {
            Intent intent = new Intent(UtilitiesPaymentsConfirm.this, EnterPIN.class);
            intent.putExtra("isRecharge", true);
            intent.putExtra("ServiceType", "Utilities Payments");
            startActivityForResult(intent, 9874);
        } else {
            // With PIN entry off, the recharge goes out at once with checkToken "0".
            validateStatus = "0";
            submitRecharge("0");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_utilities_payments_confirm);

        getSupportActionBar().setTitle(R.string.utilities_payments);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        operatorText = findViewById(R.id.tvOperator);
        numberText = findViewById(R.id.tvNumber);
        amountText = findViewById(R.id.tvAmount);
        confirmButton = findViewById(R.id.btnConfirm);
        operatorImage = findViewById(R.id.ivOperator);
        applyPromocodeText = findViewById(R.id.tvApplyPromocode);
        promocodeLayout = findViewById(R.id.promocode_layout);
        promocodeIdText = findViewById(R.id.tvPromocodeID);
        promocodeText = findViewById(R.id.tvPromocode);
        removePromocodeButton = findViewById(R.id.ivRemove);
        promocodeDescriptionText = findViewById(R.id.tvPromocodeDescription);

        applyPromocodeText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        // Stays hidden until a promocode is chosen.
        promocodeLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // Fills the views only when all five extras are present; otherwise operatorName,
        // rechargeNumber and operatorId stay null.
        if (intent.hasExtra("Operator") && intent.hasExtra("Number") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID") && intent.hasExtra("OperatorImage")) {
            operatorName = intent.getStringExtra("Operator");
            rechargeNumber = intent.getStringExtra("Number");
            String amount = intent.getStringExtra("Amount");
            operatorId = intent.getStringExtra("OperatorID");

            numberText.setText(rechargeNumber);
            amountText.setText(amount);
            operatorText.setText(operatorName);
            byte[] operatorImageBytes = intent.getByteArrayExtra("OperatorImage");
            // The bytes were produced by AppUtils.encodeBitmap in UtilitiesPayments and are
            // decoded back into a bitmap here.
            operatorImage.setImageBitmap(AppUtils.decodeBitmap(operatorImageBytes));
        }

        applyPromocodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent promocodeIntent = new Intent(UtilitiesPaymentsConfirm.this, SelectPromocode.class);
                // The promocode screen gets the amount, operator id and service type, and its
                // choice returns as request 1234.
                InputUtils.putTextExtra(amountText, promocodeIntent, "recharge_amount");
                promocodeIntent.putExtra("operator_id", operatorId);
                promocodeIntent.putExtra("service_type", "Utilities Payments");
                startActivityForResult(promocodeIntent, 1234);
            }
        });

        removePromocodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the id makes submitRecharge send an empty promocode_id again.
                promocodeIdText.setText("");
                promocodeText.setText("");
                promocodeDescriptionText.setText("");
                promocodeLayout.setVisibility(View.GONE);
                applyPromocodeText.setVisibility(View.VISIBLE);
            }
        });

        ViewUtils.applyClickEffect(confirmButton, applyPromocodeText, removePromocodeButton);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onMessage(String message) {
        // Stores the balance, then requests the payment settings with this activity passed as the
        // callback that receives them.
        walletBalance = message;

        new ResponseHandler(this, this, ApiUrls.PAYMENT_SETTINGS, new HashMap<String, String>(), this, true, 6).execute();
    }

    @Override
    public final void onSettingsChanged(Boolean upi, Boolean upiApps, Boolean paymentGateway, Boolean icici, Boolean collectPay, Boolean qr, String upiMsg, String upiAppMsg, String paymentGatewayMsg, String iciciMsg, Boolean paytm, String paytmMsg) {
        // Of the settings only icici is used. The wallet option is always shown.
        String balance = walletBalance;
        AlertDialog.Builder builder = new AlertDialog.Builder(UtilitiesPaymentsConfirm.this);
        LayoutInflater inflater = LayoutInflater.from(UtilitiesPaymentsConfirm.this);
        View dialogView = inflater.inflate(R.layout.payment_menu, null);
        RoundRectView walletLayout = dialogView.findViewById(R.id.wallet_layout);
        RoundRectView upiLayout = dialogView.findViewById(R.id.upi_layout);
        TextView tvWallet = dialogView.findViewById(R.id.tvWallet);
        TextView walletBalanceText = dialogView.findViewById(R.id.tvWalletBalance);

        if (icici)
            upiLayout.setVisibility(View.VISIBLE);
        else
            upiLayout.setVisibility(View.GONE);

        // The app_name_wallet format string is filled with the app name to label the wallet
        // option.
        String walletText = String.format(getResources().getString(R.string.app_name_wallet), getResources().getString(R.string.app_name));
        tvWallet.setText(walletText);
        walletBalanceText.setText(balance);

        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        // The wallet listener receives the dialog and the balance view; the UPI listener receives
        // the dialog.
        walletLayout.setOnClickListener(new UtilitiesWalletCheckListener(this, alertDialog, walletBalanceText));

        upiLayout.setOnClickListener(new UtilitiesPaymentRequestListener(this, alertDialog));
    }

    @Override
    public final void onSelected(String response) {
        // Returns the given response as the Response extra and closes, so the caller shows the
        // dialog or message that matches its code.
        Intent intent = new Intent(this, UtilitiesPayments.class);
        intent.putExtra("Response", response);
        setResult(RESULT_OK, intent);
        finish();
    }
}
