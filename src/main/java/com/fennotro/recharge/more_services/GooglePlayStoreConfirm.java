/*
 * Shows the recharge details passed in by the entry screen, lets the user attach or remove a
 * promocode, and then submits the recharge. onConfirmClick either sends the user to PIN entry
 * (request 9874), whose success calls submitRecharge("1"), or calls submitRecharge("0") when PIN
 * validation is turned off. submitRecharge sends the encrypted parameters and at once returns
 * RECHARGE_SUBMITTED to the caller and finishes. A separate path builds a wallet/UPI payment menu:
 * onMessage stores the balance and requests payment options, onSettingsChanged builds the dialog,
 * and onSelected returns a chosen response code to the caller.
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

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.EnterPIN;
import com.fennotro.recharge.SelectPromocode;
import com.fennotro.shreerecharge.R;

import app.listeners.GooglePlayStoreConfirmListener;
import app.listeners.GooglePlayStoreSubmitListener;

import java.util.HashMap;

import app.paymentlog.ResponseHandler;

import app.payment.response.ServerResponseHandler;

import app.qrcode2.PaymentOptionsCallback;

import app.callback.SelectionListener;
import app.core.ApiCall;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.InputUtils;

public class GooglePlayStoreConfirm extends AppCompatActivity implements MessageListener, PaymentOptionsCallback, SelectionListener {
    public TextView operatorNameText, numberText, amountText;
    public Button confirmButton;
    public ImageView operatorImage, removePromocodeButton;
    /**
     * pinStatus becomes "0" when confirmation skips PIN entry and "1" after a successful PIN;
     * walletBalance holds the last onMessage text and is shown in the payment menu.
     */
    public String pinStatus = "1", operatorName, number, walletBalance = "0.00", operatorId;
    public TextView promocodeIdText, promocodeText, applyPromocodeText, promocodeDescriptionText;
    public LinearLayout promocodeLayout;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_play_store_confirm);
        getSupportActionBar().setTitle(R.string.google_play_store);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        operatorNameText = findViewById(R.id.tvOperator);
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

        // The promocode row starts hidden, and only the "apply" link shows until a promocode is
        // picked.
        promocodeLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // All five extras must be present; otherwise the views stay empty, and number and
        // operatorId remain null for submitRecharge.
        if (intent.hasExtra("Operator") && intent.hasExtra("Number") && intent.hasExtra("Amount")
                && intent.hasExtra("OperatorID") && intent.hasExtra("OperatorImage")) {
            operatorName = intent.getStringExtra("Operator");
            number = intent.getStringExtra("Number");
            String amount = intent.getStringExtra("Amount");
            operatorId = intent.getStringExtra("OperatorID");
            numberText.setText(number);
            amountText.setText(amount);
            operatorNameText.setText(operatorName);

            byte[] byteArray = intent.getByteArrayExtra("OperatorImage");
            operatorImage.setImageBitmap(AppUtils.decodeBitmap(byteArray));
        }

        applyPromocodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The promocode picker gets the shown amount, the operator id and the service
                // type; its result comes back under 1234.
                Intent intent = new Intent(GooglePlayStoreConfirm.this, SelectPromocode.class);
                InputUtils.putTextExtra(amountText, intent, "recharge_amount");
                intent.putExtra("operator_id", operatorId);
                intent.putExtra("service_type", "Google Play");
                startActivityForResult(intent, 1234);
            }
        });

        removePromocodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the id view means a later submit sends an encrypted empty promocode_id.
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
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9874: PIN entry, 1234: promocode picker
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            // Only a true Status submits the recharge with "1"; a false status or a cancelled PIN
            // screen leaves this screen open.
            Boolean status = InputUtils.getBooleanExtra(data, "Status", false);
            if (status) {
                pinStatus = "1";
                submitRecharge("1");
            }
        } else if (requestCode == 1234 && resultCode == RESULT_OK && data != null) {
            String promocodeId = data.getStringExtra("promocode_id");
            String promocode = data.getStringExtra("promocode");
            String description = data.getStringExtra("description");

            promocodeIdText.setText(promocodeId);
            promocodeText.setText(promocode);
            promocodeDescriptionText.setText(description);

            // Picking a promocode shows its row and hides the apply link, the reverse of what the
            // remove button does.
            promocodeLayout.setVisibility(View.VISIBLE);
            applyPromocodeText.setVisibility(View.GONE);
        } else if (requestCode == 0) {
            // Results with request code 0 are forwarded to ServerResponseHandler.
            ServerResponseHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    public void onConfirmClick(View view) {
        SharedPreferences preferences = getSharedPreferences("pin_pref", MODE_PRIVATE);
        // PIN validation is on unless it has been turned off
        Boolean validatePin = true;
        // When "validate_pin" has never been stored, validation stays on; once stored, the saved
        // boolean decides.
        if (preferences.contains("validate_pin")) {
            validatePin = preferences.getBoolean("validate_pin", false);
        }

        if(validatePin) {
            Intent intent = new Intent(this, EnterPIN.class);
            intent.putExtra("isRecharge", true);
            intent.putExtra("ServiceType", "Google Play");
            startActivityForResult(intent, 9874);
        } else {
            pinStatus = "0";
            submitRecharge("0");
        }
    }

    /**
     * Each value is encrypted before sending, except the amount, which InputUtils.putText copies
     * from the amount view; checkToken carries the PIN flag, "1" after PIN entry or "0" when it
     * was skipped.
     */
    public final void submitRecharge(String checkPinStatus) {
        HashMap<String, String> params = new HashMap<>();
        params.put("number", AppUtils.encrypt(number));
        params.put("operator_id", AppUtils.encrypt(operatorId));
        InputUtils.putText(amountText, params, "amount");
        params.put("promocode_id", AppUtils.encrypt(promocodeIdText.getText().toString().trim()));
        params.put("checkToken", AppUtils.encrypt(checkPinStatus));
        new ApiCall(this, ApiUrls.GOOGLE_PLAY_RECHARGE, params).send();

        // The screen reports RECHARGE_SUBMITTED and finishes right after send(), without waiting
        // for the server's reply, so the caller's 7001 branch shows its success dialog.
        Intent intent = new Intent(GooglePlayStoreConfirm.this, GooglePlayStore.class);
        intent.putExtra("Response", ResponseCode.RECHARGE_SUBMITTED.toString());
        setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onSelected(String responseCode) {
        // Passes the chosen response code straight back to the caller, whose 7001 branch turns it
        // into a toast or a dialog.
        Intent intent = new Intent(GooglePlayStoreConfirm.this, GooglePlayStore.class);
        intent.putExtra("Response", responseCode);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public final void onMessage(String message) {
        // The balance is stored before the payment options request is made, because
        // onSettingsChanged reads it when it builds the menu.
        walletBalance = message;
        Boolean showProgress =  true;
        new ResponseHandler(this, this, ApiUrls.PAYMENT_OPTIONS, new HashMap<String, String>(), this, showProgress, 6).execute();
    }

    @Override
    public final void onSettingsChanged(Boolean upi, Boolean upiApps, Boolean paymentGateway,
                                  Boolean icici, Boolean collectPay, Boolean qr,
                                  String upiMsg, String upiAppMsg, String paymentGatewayMsg,
                                  String iciciMsg, Boolean paytm, String paytmMsg) {
        // Of the incoming flags, only icici is read; it shows or hides the UPI option, while the
        // wallet option is always present.
        final String balance = walletBalance;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.payment_menu, null);
        RoundRectView walletLayout = dialogView.findViewById(R.id.wallet_layout);
        RoundRectView upiLayout = dialogView.findViewById(R.id.upi_layout);
        TextView walletText = dialogView.findViewById(R.id.tvWallet);
        TextView walletBalanceText = dialogView.findViewById(R.id.tvWalletBalance);

        if(icici) {
            upiLayout.setVisibility(View.VISIBLE);
        } else {
            upiLayout.setVisibility(View.GONE);
        }

        String walletName = getResources().getString(R.string.app_name);
        walletText.setText(String.format(getResources().getString(R.string.app_name_wallet), walletName));
        walletBalanceText.setText(balance);
        builder.setView(dialogView);
        AlertDialog dialog =  builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // The wallet option gets a GooglePlayStoreConfirmListener with the dialog and the balance
        // view, and the UPI option gets a GooglePlayStoreSubmitListener with the dialog.
        walletLayout.setOnClickListener(new GooglePlayStoreConfirmListener(this, dialog, walletBalanceText));
        upiLayout.setOnClickListener(new GooglePlayStoreSubmitListener(GooglePlayStoreConfirm.this, dialog));
    }
}
