/*
 * Shows the metro recharge chosen in Metro, lets the user attach or remove a promocode, and
 * submits the recharge. Confirm checks the "validate_pin" preference: it either goes through
 * EnterPIN (result 9874) or submits directly, with checkToken set to "1" or "0". After sending the
 * request, submitRecharge returns REQUEST_SUBMITTED to Metro and finishes. In a separate path,
 * onMessage stores the wallet balance and requests payment settings, and onSettingsChanged then
 * shows a payment menu whose listeners finish the flow. onSelected passes any other response back
 * to Metro in the same result format.
 */
package com.fennotro.recharge.more_services;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;


import app.core.MessageListener;
import app.core.ResponseCode;
import app.core.ViewUtils;

import app.callback.SelectionListener;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.EnterPIN;
import com.fennotro.recharge.SelectPromocode;
import com.fennotro.shreerecharge.R;


import app.listeners.MetroConfirmListener;
import app.listeners.MetroSubmitListener;

import java.util.HashMap;

import app.payment.response.ServerResponseHandler;
import app.paymentlog.ResponseHandler;

import app.qrcode2.PaymentOptionsCallback;
import app.core.ApiCall;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.InputUtils;

public class MetroConfirm extends AppCompatActivity implements MessageListener, SelectionListener, PaymentOptionsCallback {

    public TextView operatorView, numberView, amountView, applyPromocodeView, promocodeView, promocodeDescriptionView, promocodeIdView;
    public Button confirmButton;
    public ImageView operatorImage, removeIcon;
    public LinearLayout promocodeLayout;
    /**
     * walletBalance stays "0.00" until onMessage stores a value; pinCheckStatus is always
     * overwritten before submitRecharge is called.
     */
    public String operatorId, operatorName, number, walletBalance = "0.00", pinCheckStatus = "1";

    public void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Every value is encoded with AppUtils.encode; promocode_id is whatever the hidden id view
     * holds, so it is empty when no code was applied.
     */
    public final void submitRecharge(String pinCheckStatus) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("number", AppUtils.encode(number));
        data.put("operator_id", AppUtils.encode(operatorId));
        InputUtils.putText(amountView, data, "amount");
        data.put("promocode_id", AppUtils.encode(promocodeIdView.getText().toString().trim()));
        // "1" when the PIN was entered and accepted, "0" when PIN entry is turned off.
        data.put("checkToken", AppUtils.encode(pinCheckStatus));

        ApiCall apiRequest = new ApiCall(MetroConfirm.this, ApiUrls.METRO_RECHARGE, data);
        apiRequest.send();

        // The result is set as soon as send() returns and does not read any server reply; Metro
        // shows its submitted dialog for this value.
        Intent intent = new Intent(MetroConfirm.this, Metro.class);
        intent.putExtra("Response", ResponseCode.REQUEST_SUBMITTED.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Submits only if EnterPIN reports Status true; a false or missing status leaves the
        // screen as it is.
        if (requestCode == 9874 && resultCode == RESULT_OK) {
            if (data != null) {
                Boolean status = InputUtils.getBooleanExtra(data, "Status", false);
                if (status) {
                    String pin = "1";
                    pinCheckStatus = pin;
                    submitRecharge(pinCheckStatus);
                }
            }
        } else if (requestCode == 1234 && resultCode == RESULT_OK) {
            if (data != null) {
                // Stores the chosen code in the hidden id view and swaps the "apply" link for the
                // promocode panel.
                String promocode_id = data.getStringExtra("promocode_id");
                String promocode = data.getStringExtra("promocode");
                String description = data.getStringExtra("description");
                promocodeIdView.setText(promocode_id);
                promocodeView.setText(promocode);
                promocodeDescriptionView.setText(description);
                promocodeLayout.setVisibility(View.VISIBLE);
                applyPromocodeView.setVisibility(View.GONE);
            }
        } else if (requestCode == 0) {
            // Request code 0 is forwarded to ServerResponseHandler.
            ServerResponseHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onConfirmClick(View view) {
        Boolean validatePIN = true;
        // If the key was never stored, validatePIN stays true, so PIN entry is required by
        // default.
        SharedPreferences sharedPreferences = getSharedPreferences("pin_pref", MODE_PRIVATE);
        if (sharedPreferences.contains("validate_pin")) {
            validatePIN = sharedPreferences.getBoolean("validate_pin", false);
        }
        if (validatePIN) {
            Intent newPage = new Intent(MetroConfirm.this, EnterPIN.class);
            newPage.putExtra("isRecharge", true);
            newPage.putExtra("ServiceType", "Metro");
            startActivityForResult(newPage, 9874);
        } else {
            String pin = "0";
            pinCheckStatus = pin;
            submitRecharge(pinCheckStatus);
        }
    }

    @Override
    public final void onSelected(String response) {
        Intent intent = new Intent(MetroConfirm.this, Metro.class);
        intent.putExtra("Response", response);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public final void onMessage(String _walletBalance_) {
        walletBalance = _walletBalance_;
        Boolean showWalletBalance = true;
        HashMap<String, String> getPaymentKeys = new HashMap<String, String>();
        ResponseHandler response = new ResponseHandler(this, MetroConfirm.this, ApiUrls.PAYMENT_SETTINGS, getPaymentKeys, this, showWalletBalance, 6);
        response.execute();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_metro_confirm);

        getSupportActionBar().setTitle(R.string.metro);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        operatorView = (TextView) findViewById(R.id.tvOperator);
        numberView = (TextView) findViewById(R.id.tvNumber);
        amountView = (TextView) findViewById(R.id.tvAmount);
        confirmButton = (Button) findViewById(R.id.btnConfirm);
        operatorImage = (ImageView) findViewById(R.id.ivOperator);
        applyPromocodeView = (TextView) findViewById(R.id.tvApplyPromocode);
        promocodeLayout = (LinearLayout) findViewById(R.id.promocode_layout);
        promocodeIdView = (TextView) findViewById(R.id.tvPromocodeID);
        promocodeView = (TextView) findViewById(R.id.tvPromocode);
        removeIcon = (ImageView) findViewById(R.id.ivRemove);
        promocodeDescriptionView = (TextView) findViewById(R.id.tvPromocodeDescription);

        applyPromocodeView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        promocodeLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // The fields are filled only when all five extras are present; otherwise number and
        // operatorId stay null.
        if (intent.hasExtra("Operator") && intent.hasExtra("Number") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID") && intent.hasExtra("OperatorImage")) {
            operatorName = intent.getStringExtra("Operator");
            number = intent.getStringExtra("Number");
            String amount = intent.getStringExtra("Amount");
            operatorId = intent.getStringExtra("OperatorID");

            numberView.setText(number);
            amountView.setText(amount);
            operatorView.setText(operatorName);
            byte[] OperatorIcon = intent.getByteArrayExtra("OperatorImage");
            operatorImage.setImageBitmap(AppUtils.decodeBitmap(OperatorIcon));
        }

        applyPromocodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MetroConfirm.this, SelectPromocode.class);
                // The selector gets the amount, the operator id and the service type so it can
                // offer matching codes.
                InputUtils.putTextExtra(amountView, intent, "recharge_amount");
                intent.putExtra("operator_id", operatorId);
                intent.putExtra("service_type", "Metro");
                startActivityForResult(intent, 1234);
            }
        });

        removeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the hidden id means the next submit sends no promocode.
                promocodeIdView.setText("");
                promocodeView.setText("");
                promocodeDescriptionView.setText("");
                promocodeLayout.setVisibility(View.GONE);
                applyPromocodeView.setVisibility(View.VISIBLE);
            }
        });

        ViewUtils.applyClickEffect(confirmButton, applyPromocodeView, removeIcon);
    }

    @Override
    public final void onSettingsChanged(Boolean upi, Boolean upiApps, Boolean paymentGateway, Boolean icici, Boolean collectPay, Boolean qr, String upiMsg, String upiAppMsg, String paymentGatewayMsg, String iciciMsg, Boolean paytm, String paytmMsg) {
        String _walletBalance_ = walletBalance;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.payment_menu, null);

        RoundRectView lWallet = dialogView.findViewById(R.id.wallet_layout);
        RoundRectView lUPI = dialogView.findViewById(R.id.upi_layout);
        TextView tvWallet = dialogView.findViewById(R.id.tvWallet);
        TextView tvWalletBalance = dialogView.findViewById(R.id.tvWalletBalance);

        if (icici) {
            lUPI.setVisibility(View.VISIBLE);
        } else {
            lUPI.setVisibility(View.GONE);
        }

        tvWallet.setText(String.format(getResources().getString(R.string.app_name_wallet), getResources().getString(R.string.app_name)));
        tvWalletBalance.setText(_walletBalance_);

        alertDialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        // The wallet tile and the UPI tile each get a listener that holds this dialog, and the
        // wallet listener also gets the balance view.
        lWallet.setOnClickListener(new MetroConfirmListener(MetroConfirm.this, alertDialog, tvWalletBalance));
        lUPI.setOnClickListener(new MetroSubmitListener(MetroConfirm.this, alertDialog));
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
