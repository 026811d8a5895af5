/*
 * Shows the voucher details passed in by GiftVouchers, lets the user apply or remove a promocode,
 * and sends the gift voucher recharge request. onConfirmClick either asks for a PIN through
 * EnterPIN (request 9874) or submits at once. submitRecharge posts the number, operator ID,
 * amount, promocode ID and pinStatus, then returns RECHARGE_SUCCESS to GiftVouchers and finishes.
 * A balance passed to onMessage is kept in walletBalance and starts a settings request.
 * onSettingsChanged then shows a payment dialog with the wallet option and, when the icici flag is
 * set, a UPI option.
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


import app.core.ApiUrls;
import app.core.AppUtils;
import app.core.MessageListener;
import app.core.ResponseCode;
import app.core.ViewUtils;

import app.callback.SelectionListener;
import app.listeners.GiftVouchersRequestListener;
import app.listeners.GiftVouchersWalletCheckListener;
import app.payment.response.ServerResponseHandler;
import app.paymentlog.ResponseHandler;
import app.qrcode2.PaymentOptionsCallback;
import app.util.InputUtils;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.EnterPIN;
import com.fennotro.recharge.SelectPromocode;
import com.fennotro.shreerecharge.R;

import java.util.HashMap;
import java.util.Objects;
import app.core.ApiCall;

public class GiftVouchersConfirm extends AppCompatActivity implements MessageListener, PaymentOptionsCallback, SelectionListener {

    public ImageView operatorImage, removePromocodeIcon;
    public TextView operatorText, numberText, amountText, applyPromocodeText, promocodeText, promocodeDescriptionText, promocodeIdText;
    public LinearLayout promocodeLayout;
    public Button confirmButton;
    /**
     * pinStatus is "1" after a successful PIN entry and "0" when PIN validation is off, and
     * walletBalance holds the last onMessage text. operatorName, operatorId and mobileNumber stay
     * null unless the launch intent carried every extra.
     */
    public String pinStatus = "1", walletBalance = "0.00", operatorName, operatorId, mobileNumber;

    /**
     * wallet_type is sent as checkToken, and both callers pass pinStatus.
     */
    public final void submitRecharge(String wallet_type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("number", AppUtils.encode(mobileNumber));
        params.put("operator_id", AppUtils.encode(operatorId));
        InputUtils.putText(amountText, params, "amount");
        // Empty when no promocode was applied or after the applied one was removed.
        params.put("promocode_id", AppUtils.encode(promocodeIdText.getText().toString().trim()));
        params.put("checkToken", AppUtils.encode(wallet_type));

        ApiCall request = new ApiCall(GiftVouchersConfirm.this, ApiUrls.GIFT_VOUCHER_RECHARGE_URL, params);
        request.send();

        // The result is set as soon as send() returns, not from the server's reply, and
        // GiftVouchers turns RECHARGE_SUCCESS into its submitted dialog.
        Intent i = new Intent(GiftVouchersConfirm.this, GiftVouchers.class);
        i.putExtra("Response", ResponseCode.RECHARGE_SUCCESS.toString());
        setResult(AppCompatActivity.RESULT_OK, i);
        finish();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Submits only when EnterPIN returns OK with Status true. A cancelled or failed PIN entry
        // leaves the screen open.
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null && InputUtils.getBooleanExtra(data, "Status", false)) {
            pinStatus = "1";
            submitRecharge(pinStatus);
        }
        else if (requestCode == 1234 && resultCode == RESULT_OK && data != null) {
            // The chosen promocode's ID goes into promocodeIdText for submitRecharge, and the
            // layout swaps the apply link for the promocode details.
            String promocodeID = data.getStringExtra("promocode_id");
            String promocode = data.getStringExtra("promocode");
            String description = data.getStringExtra("description");
            promocodeIdText.setText(promocodeID);
            promocodeText.setText(promocode);
            promocodeDescriptionText.setText(description);
            promocodeLayout.setVisibility(View.VISIBLE);
            applyPromocodeText.setVisibility(View.GONE);
        }
        else if (requestCode == 0) {
            // Results for request code 0 are forwarded to ServerResponseHandler.
            ServerResponseHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onSelected(String result) {
        // The result goes back unchanged as Response, which GiftVouchers matches against
        // ResponseCode names.
        Intent i = new Intent(GiftVouchersConfirm.this, GiftVouchers.class);
        i.putExtra("Response", result);
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public final void onMessage(String message) {
        // Keeps the balance for onSettingsChanged, then sends a settings request with an empty
        // parameter map and this activity as the listener.
        walletBalance = message;
        ResponseHandler handler = new ResponseHandler(this, this, ApiUrls.SETTINGS_URL, new HashMap<String, String>(), this, true, 6);
        handler.execute();
    }

    public void onBackClick(View v) {
        onBackPressed();
    }

    public void onConfirmClick(View v) {
        // PIN validation is on unless pin_pref holds a validate_pin entry, in which case that
        // stored value decides.
        Boolean validatePIN = true;
        SharedPreferences pref = getSharedPreferences("pin_pref", Context.MODE_PRIVATE);
        if (pref.contains("validate_pin")) {
            validatePIN = pref.getBoolean("validate_pin", false);
        }

        if (validatePIN) {
            Intent i = new Intent(GiftVouchersConfirm.this, EnterPIN.class);
            i.putExtra("isRecharge", true);
            i.putExtra("ServiceType", "Gift Vouchers");
            startActivityForResult(i, 9874);
        } else {
            pinStatus = "0";
            submitRecharge(pinStatus);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_vouchers_confirm);

        getSupportActionBar().setTitle(R.string.gift_vouchers);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        operatorText = findViewById(R.id.tvOperator);
        numberText = findViewById(R.id.tvNumber);
        amountText = findViewById(R.id.tvAmount);
        confirmButton = findViewById(R.id.btnConfirm);
        operatorImage = findViewById(R.id.ivOperator);
        applyPromocodeText = (TextView) findViewById(R.id.tvApplyPromocode);
        promocodeLayout = (LinearLayout) findViewById(R.id.promocode_layout);
        promocodeIdText = (TextView) findViewById(R.id.tvPromocodeID);
        promocodeText = (TextView) findViewById(R.id.tvPromocode);
        removePromocodeIcon = (ImageView) findViewById(R.id.ivRemove);
        promocodeDescriptionText = (TextView) findViewById(R.id.tvPromocodeDescription);

        applyPromocodeText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        promocodeLayout.setVisibility(View.GONE);

        Intent i = getIntent();
        // All five extras are required. If any is missing, the views keep their layout text and
        // the fields stay null.
        if (i.hasExtra("Operator") && i.hasExtra("Number") && i.hasExtra("Amount") && i.hasExtra("OperatorID") && i.hasExtra("OperatorImage")) {
            operatorName = i.getStringExtra("Operator");
            mobileNumber = i.getStringExtra("Number");
            String amount = i.getStringExtra("Amount");
            operatorId = i.getStringExtra("OperatorID");
            numberText.setText(mobileNumber);
            amountText.setText(amount);
            operatorText.setText(operatorName);
            byte[] operatorImageByte = i.getByteArrayExtra("OperatorImage");
            // The bytes are the operator bitmap that GiftVouchers encoded with
            // AppUtils.encodeBitmap.
            operatorImage.setImageBitmap(AppUtils.decodeBitmap(operatorImageByte));
        }

        applyPromocodeText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent(GiftVouchersConfirm.this, SelectPromocode.class);
                // SelectPromocode receives the shown amount, the operator ID and the service type,
                // and its pick returns as request 1234.
                InputUtils.putTextExtra(amountText, i, "recharge_amount");
                i.putExtra("operator_id", operatorId);
                i.putExtra("service_type", "Gift Vouchers");
                startActivityForResult(i, 1234);
            }
        });

        removePromocodeIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The ID is cleared too, so submitRecharge then sends an empty promocode_id.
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

    @Override
    public final void onSettingsChanged(Boolean upi, Boolean upiApps, Boolean paymentGateway, Boolean icici, Boolean collectPay, Boolean qr, String upiMsg, String upiAppMsg, String paymentGatewayMsg, String iciciMsg, Boolean paytm, String paytmMsg) {
        // Copies the field first, because the local TextView named walletBalance below hides it
        // for the rest of the method.
        String balance = walletBalance;
        AlertDialog.Builder builder = new AlertDialog.Builder(GiftVouchersConfirm.this);
        View v = LayoutInflater.from(GiftVouchersConfirm.this).inflate(R.layout.payment_menu, null);
        RoundRectView walletLayout = v.findViewById(R.id.wallet_layout);
        RoundRectView upiLayout = v.findViewById(R.id.upi_layout);
        TextView walletName = v.findViewById(R.id.tvWallet);
        TextView walletBalance = v.findViewById(R.id.tvWalletBalance);

        // The UPI option's visibility follows only the icici flag.
        if (icici) {
            upiLayout.setVisibility(View.VISIBLE);
        } else {
            upiLayout.setVisibility(View.GONE);
        }

        walletName.setText(String.format(getResources().getString(R.string.app_name_wallet), getResources().getString(R.string.app_name)));
        walletBalance.setText(balance);
        builder.setView(v);

        AlertDialog dialog = builder.create();
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // The wallet listener receives the balance TextView, not the balance string. The UPI
        // listener gets this activity and the dialog.
        walletLayout.setOnClickListener(new GiftVouchersWalletCheckListener(this, dialog, walletBalance));
        upiLayout.setOnClickListener(new GiftVouchersRequestListener(this, dialog));
    }
}
