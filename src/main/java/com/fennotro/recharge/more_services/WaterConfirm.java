/*
 * Confirmation screen for a water bill payment. It shows the operator, consumer ID, amount and
 * icon received from Water, and lets the user attach or remove a promocode. On confirm it may ask
 * for a PIN before calling submitRecharge. submitRecharge posts the payment request and returns
 * REQUEST_SUBMITTED to Water at once, while onRechargeResponse returns any other response string
 * the same way. A separate path starting at onMessage stores the wallet balance, fetches payment
 * settings and builds a payment menu in onSettingsChanged.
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

import callback.RechargeResponseListener;


import app.core.MessageListener;
import app.core.ResponseCode;
import app.core.ViewUtils;

import app.payment.response.ServerResponseHandler;

import app.listeners.WaterRequestListener;
import app.listeners.WaterWalletCheckListener;

import app.qrcode2.PaymentOptionsCallback;


import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.EnterPIN;
import com.fennotro.recharge.SelectPromocode;
import com.fennotro.shreerecharge.R;

import java.util.HashMap;
import app.core.ApiCall;
import app.paymentlog.ResponseHandler;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.InputUtils;

public class WaterConfirm extends AppCompatActivity implements MessageListener, PaymentOptionsCallback, RechargeResponseListener {
    /**
     * Request codes routed by onActivityResult; results under PAYMENT_MENU go to
     * ServerResponseHandler.
     */
    private static final int ENTER_PIN = 9874;
    private static final int PAYMENT_MENU = 0;
    private static final int APPLY_PROMOCODE = 1234;
    public TextView operatorText;
    public TextView consumerIdText;
    public TextView amountText;
    public Button confirmButton;
    public ImageView operatorImage;
    public TextView applyPromocodeText;
    public LinearLayout promocodeLayout;
    public TextView promocodeIdText;
    public TextView promocodeText;
    public TextView promocodeDescriptionText;
    public ImageView removePromocodeIcon;

    public String operatorName;
    public String consumerId;
    public String operatorId;
    /**
     * usePIN records whether the last submit went through the PIN screen ("1") or skipped it
     * ("0"); walletBalance holds the latest text from onMessage for the payment menu.
     */
    public String usePIN = "1", walletBalance = "0.00";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_water_confirm);

        getSupportActionBar().setTitle(R.string.water);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        operatorText = (TextView) findViewById(R.id.tvOperator);
        consumerIdText = (TextView) findViewById(R.id.tvConsumerID);
        amountText = (TextView) findViewById(R.id.tvAmount);
        confirmButton = (Button) findViewById(R.id.btnConfirm);
        operatorImage = (ImageView) findViewById(R.id.ivOperator);
        applyPromocodeText = (TextView) findViewById(R.id.tvApplyPromocode);
        promocodeLayout = (LinearLayout) findViewById(R.id.promocode_layout);
        promocodeIdText = (TextView) findViewById(R.id.tvPromocodeID);
        promocodeText = (TextView) findViewById(R.id.tvPromocode);
        removePromocodeIcon = (ImageView) findViewById(R.id.ivRemove);
        promocodeDescriptionText = (TextView) findViewById(R.id.tvPromocodeDescription);

        applyPromocodeText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        promocodeLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // Fields are filled only when all five extras are present; otherwise the screen stays
        // empty and operatorId and consumerId remain null.
        if (intent.hasExtra("Operator") && intent.hasExtra("ConsumerID") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID") && intent.hasExtra("OperatorImage")) {
            operatorName = intent.getStringExtra("Operator");
            consumerId = intent.getStringExtra("ConsumerID");
            String amount = intent.getStringExtra("Amount");
            operatorId = intent.getStringExtra("OperatorID");

            consumerIdText.setText(consumerId);
            amountText.setText(amount);
            operatorText.setText(operatorName);

            byte[] operatorImageArray = intent.getByteArrayExtra("OperatorImage");
            operatorImage.setImageBitmap(AppUtils.decodeBitmap(operatorImageArray));
        }

        applyPromocodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WaterConfirm.this, SelectPromocode.class);
                // SelectPromocode receives the displayed amount, the operator ID and the "Water"
                // service type; its choice returns under APPLY_PROMOCODE.
                InputUtils.putTextExtra(amountText, intent, "recharge_amount");
                intent.putExtra("operator_id", operatorId);
                intent.putExtra("service_type", "Water");
                startActivityForResult(intent, APPLY_PROMOCODE);
            }
        });
        removePromocodeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the ID text matters because submitRecharge reads promocodeIdText, so an
                // emptied field sends no promocode.
                promocodeIdText.setText("");
                promocodeText.setText("");
                promocodeDescriptionText.setText("");
                promocodeLayout.setVisibility(View.GONE);
                applyPromocodeText.setVisibility(View.VISIBLE);
            }
        });

        ViewUtils.applyClickEffect(confirmButton, applyPromocodeText, removePromocodeIcon);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    public void onConfirmClick(View view) {
        Boolean validationPin;
        SharedPreferences pinPreferences = getSharedPreferences("pin_pref", MODE_PRIVATE);
        // A missing validate_pin key defaults to requiring the PIN; only a stored false skips it.
        if (pinPreferences.contains("validate_pin")) {
            validationPin = pinPreferences.getBoolean("validate_pin", false);
        } else {
            validationPin = true;
        }
        if (validationPin) {
            Intent intent = new Intent(this, EnterPIN.class);
            intent.putExtra("isRecharge", true);
            intent.putExtra("ServiceType", "Water");
            startActivityForResult(intent, ENTER_PIN);
        } else {
            // Without PIN validation the request goes out immediately with checkToken "0".
            usePIN = "0";
            submitRecharge("0");
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ENTER_PIN && resultCode == RESULT_OK && data != null) {
            // A missing Status extra counts as false, so nothing is submitted unless EnterPIN
            // reports success.
            Boolean status = InputUtils.getBooleanExtra(data, "Status", false);
            if (status) {
                usePIN = "1";
                submitRecharge("1");
            }
        } else if (requestCode == APPLY_PROMOCODE && resultCode == RESULT_OK && data != null) {
            String promocodeId = data.getStringExtra("promocode_id");
            String promocode = data.getStringExtra("promocode");
            String promocodeDescription = data.getStringExtra("description");

            promocodeIdText.setText(promocodeId);
            promocodeText.setText(promocode);
            promocodeDescriptionText.setText(promocodeDescription);
            promocodeLayout.setVisibility(View.VISIBLE);
            applyPromocodeText.setVisibility(View.GONE);
        } else if (requestCode == PAYMENT_MENU) {
            ServerResponseHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * checkToken tells the server whether the PIN was verified ("1") or skipped ("0").
     */
    public final void submitRecharge(String checkToken) {
        HashMap<String, String> params = new HashMap<>();
        params.put("number", AppUtils.encode(consumerId));
        params.put("operator_id", AppUtils.encode(operatorId));
        InputUtils.putText(amountText, params, "amount");
        // With no promocode applied, this sends the encoded empty string.
        params.put("promocode_id", AppUtils.encode(promocodeIdText.getText().toString().trim()));
        params.put("checkToken", AppUtils.encode(checkToken));
        new ApiCall(this, ApiUrls.WATER_BILL_PAYMENT, params).send();

        // REQUEST_SUBMITTED is returned right after send() without reading the server reply here,
        // and Water then shows its submitted dialog.
        Intent intent = new Intent(this, Water.class);
        intent.putExtra("Response", ResponseCode.REQUEST_SUBMITTED.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public final void onRechargeResponse(String response) {
        // Passes the response code back to Water, whose onActivityResult turns it into a message.
        Intent intent = new Intent(this, Water.class);
        intent.putExtra("Response", response);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public final void onMessage(String message) {
        this.walletBalance = message;
        // The balance is stored first because onSettingsChanged, reached after the
        // payment-settings request, reads it for the menu.
        new ResponseHandler(this, this, ApiUrls.PAYMENT_SETTINGS, new HashMap<String, String>(), this, true, 6).execute();
    }

    @Override
    public final void onSettingsChanged(Boolean upi, Boolean upiApps, Boolean paymentGateway, Boolean icici, Boolean collectPay, Boolean qr, String upiMsg, String upiAppMsg, String paymentGatewayMsg, String iciciMsg, Boolean paytm, String paytmMsg) {
        String wallet_balance = walletBalance;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.payment_menu, null);


        RoundRectView walletLayout = (RoundRectView) dialogView.findViewById(R.id.wallet_layout);
        RoundRectView upiLayout = (RoundRectView) dialogView.findViewById(R.id.upi_layout);
        TextView walletText = (TextView) dialogView.findViewById(R.id.tvWallet);
        TextView walletBalanceText = (TextView) dialogView.findViewById(R.id.tvWalletBalance);

        // Of the flags received, only icici changes the menu, by showing or hiding the UPI option.
        if (icici) {
            upiLayout.setVisibility(View.VISIBLE);
        } else {
            upiLayout.setVisibility(View.GONE);
        }
        walletText.setText(String.format(getResources().getString(R.string.app_name_wallet), getResources().getString(R.string.app_name)));
        walletBalanceText.setText(wallet_balance);

        builder.setView(dialogView);

        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // Both listeners receive the dialog; the wallet listener also gets the balance view.
        walletLayout.setOnClickListener(new WaterWalletCheckListener(this, dialog, walletBalanceText));
        upiLayout.setOnClickListener(new WaterRequestListener(this, dialog));
    }

}
