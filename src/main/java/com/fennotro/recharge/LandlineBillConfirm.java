package com.fennotro.recharge;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.callback.SelectionListener;
import app.core.ApiCall;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.core.MessageListener;
import app.core.ResponseCode;
import app.core.ViewUtils;
import app.recharge.BillPaymentMenu;
import app.payment.response.ServerResponseHandler;
import app.paymentlog.ResponseHandler;
import app.qrcode2.PaymentOptionsCallback;
import app.recharge.listeners.LandlineBalanceClickListener;
import app.recharge.listeners.LandlineConfirmClickListener;
import app.request.WalletBalanceRequest;

import com.fennotro.EnterPIN;
import com.fennotro.shreerecharge.R;

import java.util.HashMap;

/**
 * Confirms a landline bill entered on Landline (operator, STD code, number, amount and, for some
 * operators, an account number) with an optional promocode. Confirming asks for the PIN (unless
 * turned off), then shows the payment menu: the wallet (LandlineBalanceClickListener, then
 * continuePayment) or a UPI payment (LandlineConfirmClickListener). The outcome goes back to
 * Landline as "Response".
 */
public class LandlineBillConfirm extends AppCompatActivity implements SelectionListener, MessageListener, PaymentOptionsCallback {

    public ImageView operatorImageView, removePromocodeIcon;
    public TextView operatorView, numberView, amountView, accountNumberView;
    public TextView applyPromocodeView, promocodeIdView, promocodeTextView, promocodeDescriptionView;
    public LinearLayout promocodeLayout, accountNumberLayout;
    public Button confirmButton;

    // number is the landline number, optional1 its STD code and optional2 the account number
    // ("" when the operator needs none)
    public String number = "", operatorId = "", amount = "", optional1 = "", optional2 = "", walletBalance = "0.00";
    // The PIN check flag sent with a wallet payment: "1" after the PIN was entered, "0" when the
    // PIN check is turned off
    public String paymentDetails = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landline_bill_confirm);
        getSupportActionBar().setTitle(R.string.landline);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        operatorImageView = findViewById(R.id.ivOperator);
        operatorView = findViewById(R.id.tvOperator);
        numberView = findViewById(R.id.tvNumber);
        amountView = findViewById(R.id.tvAmount);
        accountNumberView = findViewById(R.id.tvAccountNumber);
        accountNumberLayout = findViewById(R.id.accountNumberLayout);
        applyPromocodeView = findViewById(R.id.tvApplyPromocode);
        promocodeLayout = findViewById(R.id.promocode_layout);
        promocodeIdView = findViewById(R.id.tvPromocodeID);
        promocodeTextView = findViewById(R.id.tvPromocode);
        promocodeDescriptionView = findViewById(R.id.tvPromocodeDescription);
        removePromocodeIcon = findViewById(R.id.ivRemove);
        confirmButton = findViewById(R.id.btnConfirm);

        applyPromocodeView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        promocodeLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        operatorId = valueOf(intent, "OperatorID");
        number = valueOf(intent, "LandlineNumber");
        optional1 = valueOf(intent, "STDCode");
        optional2 = valueOf(intent, "AccountNumber");
        amount = valueOf(intent, "Amount");

        operatorView.setText(valueOf(intent, "Operator"));
        numberView.setText(optional1 + "-" + number);
        amountView.setText(amount);
        accountNumberView.setText(optional2);
        accountNumberLayout.setVisibility(optional2.equals("") ? View.GONE : View.VISIBLE);
        operatorImageView.setImageBitmap(AppUtils.decodeBitmap(intent.getByteArrayExtra("OperatorImage")));

        applyPromocodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(LandlineBillConfirm.this, SelectPromocode.class);
                i.putExtra("recharge_amount", amount);
                i.putExtra("operator_id", operatorId);
                i.putExtra("service_type", "LANDLINE");
                startActivityForResult(i, 1234);
            }
        });

        removePromocodeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promocodeIdView.setText("");
                promocodeTextView.setText("");
                promocodeDescriptionView.setText("");
                promocodeLayout.setVisibility(View.GONE);
                applyPromocodeView.setVisibility(View.VISIBLE);
            }
        });

        ViewUtils.applyClickEffect(confirmButton, applyPromocodeView, removePromocodeIcon);
    }

    /**
     * The text extra, or "" when it is missing.
     */
    public static String valueOf(Intent intent, String key) {
        String value = intent.getStringExtra(key);
        return value == null ? "" : value;
    }

    public void onConfirmClick(View view) {
        // The PIN is asked for unless it has been turned off
        SharedPreferences preferences = getSharedPreferences("pin_pref", MODE_PRIVATE);
        if (preferences.getBoolean("validate_pin", true)) {
            Intent intent = new Intent(this, EnterPIN.class);
            intent.putExtra("isRecharge", true);
            intent.putExtra("ServiceType", "LANDLINE");
            startActivityForResult(intent, 9874);
        } else {
            paymentDetails = "0";
            new WalletBalanceRequest(this, this, this, true, 4).send();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            if (data.getBooleanExtra("Status", false)) {
                paymentDetails = "1";
                new WalletBalanceRequest(this, this, this, true, 4).send();
            }
        } else if (requestCode == 1234 && resultCode == RESULT_OK && data != null) {
            promocodeIdView.setText(data.getStringExtra("promocode_id"));
            promocodeTextView.setText(data.getStringExtra("promocode"));
            promocodeDescriptionView.setText(data.getStringExtra("description"));
            promocodeLayout.setVisibility(View.VISIBLE);
            applyPromocodeView.setVisibility(View.GONE);
        } else if (requestCode == 0) {
            ServerResponseHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The wallet balance arrived: it is kept for the payment menu, and the payment settings that
     * decide the menu's choices are loaded.
     */
    @Override
    public void onMessage(String balance) {
        walletBalance = balance;
        new ResponseHandler(this, this, ApiUrls.PAYMENT_SETTINGS, new HashMap<String, String>(), this, true, 6).execute();
    }

    /**
     * Shows the payment menu: the wallet with its balance, and UPI when it is enabled.
     */
    @Override
    public void onSettingsChanged(Boolean upi, Boolean upiApps, Boolean paymentGateway, Boolean icici, Boolean collectPay, Boolean qr, String upiMsg, String upiAppMsg, String paymentGatewayMsg, String iciciMsg, Boolean paytm, String paytmMsg) {
        BillPaymentMenu menu = new BillPaymentMenu(this, walletBalance, icici);
        menu.walletLayout.setOnClickListener(new LandlineBalanceClickListener(this, menu.dialog, menu.walletBalanceView));
        menu.upiLayout.setOnClickListener(new LandlineConfirmClickListener(this, menu.dialog));
    }

    /**
     * Pays the bill from the wallet and goes back to Landline at once with SUCCESS (the request is
     * submitted); the reply is not read.
     */
    public void continuePayment(String checkToken) {
        HashMap<String, String> params = new HashMap<>();
        params.put("number", AppUtils.encode(number));
        params.put("operator_id", AppUtils.encode(operatorId));
        params.put("amount", AppUtils.encode(amount));
        params.put("optional1", AppUtils.encode(optional1));
        params.put("optional2", AppUtils.encode(optional2));
        params.put("promocode_id", AppUtils.encode(promocodeIdView.getText().toString().trim()));
        params.put("checkToken", AppUtils.encode(checkToken));
        new ApiCall(this, ApiUrls.LANDLINE_RECHARGE, params).send();
        onSelected(ResponseCode.SUCCESS.toString());
    }

    /**
     * The outcome of the payment (a ResponseCode), handed back to Landline.
     */
    @Override
    public void onSelected(String status) {
        Intent intent = new Intent(this, Landline.class);
        intent.putExtra("Response", status);
        intent.putExtra("Amount", amount);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
