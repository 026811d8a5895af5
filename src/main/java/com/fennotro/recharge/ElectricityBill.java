/*
 * Carries an electricity bill payment through a chain of callbacks. onConfirmClick checks the
 * amount, then either waits for EnterPIN (request 9874) or goes straight to a
 * WalletBalanceRequest. onMessage stores the balance and loads PAYMENT_SETTINGS, and
 * onSettingsChanged opens a BillPaymentMenu whose two options are wired to the pay listeners. The
 * state shared along the way is payDetails, walletBalance and the promocode views. Those views are
 * read only when proceedToPay builds its request, so the last promocode chosen or removed is the
 * one sent.
 */
package com.fennotro.recharge;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import app.recharge.listeners.ElectricityBillConfirmClickListener;
import app.recharge.listeners.ElectricityBillPayClickListener;
import app.request.WalletBalanceRequest;

import com.fennotro.EnterPIN;
import com.fennotro.shreerecharge.R;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * The fetched electricity bill (or the entered consumer number when no bill came) with the amount
 * to pay and an optional promocode. Confirming asks for the PIN (unless turned off), then shows the
 * payment menu: the wallet (ElectricityBillPayClickListener, then proceedToPay) or a UPI payment
 * (ElectricityBillConfirmClickListener). The outcome goes back to Electricity as "Response".
 */
public class ElectricityBill extends AppCompatActivity implements SelectionListener, MessageListener, PaymentOptionsCallback {

    public ImageView operatorImageView, removePromocodeIcon;
    public TextView providerView, consumerNumberText, consumerNameView, billingUnitView, dueDateView;
    public TextView applyPromocodeView, promoCodeView, promocodeTextView, promocodeDescriptionView;
    public EditText amountView;
    /**
     * Shown only while a promocode is applied; applyPromocodeView is visible in its place
     * otherwise.
     */
    public LinearLayout promocodeLayout;
    public Button confirmButton;

    // The consumer number and the operator ID as text (ElectricityBillConfirmClickListener sends
    // them as they are)
    public String numberView = "", operatorIdView = "";
    /**
     * The last three default to empty when their extras are absent and are then sent as empty
     * values; walletBalance keeps its default until onMessage replaces it.
     */
    public String mobileNumber = "", optionalValue = "", billDetails = "", walletBalance = "0.00";
    // The PIN check flag sent with a wallet payment: "1" after the PIN was entered, "0" when the
    // PIN check is turned off
    public String payDetails = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electricity_bill);
        getSupportActionBar().setTitle(R.string.electricity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        operatorImageView = findViewById(R.id.ivOperator);
        providerView = findViewById(R.id.tvProvider);
        consumerNumberText = findViewById(R.id.tvConsumerNumber);
        consumerNameView = findViewById(R.id.tvConsumerName);
        billingUnitView = findViewById(R.id.tvBillingUnit);
        dueDateView = findViewById(R.id.tvDueDate);
        amountView = findViewById(R.id.txtAmount);
        applyPromocodeView = findViewById(R.id.tvApplyPromocode);
        promocodeLayout = findViewById(R.id.promocode_layout);
        promoCodeView = findViewById(R.id.tvPromocodeID);
        promocodeTextView = findViewById(R.id.tvPromocode);
        promocodeDescriptionView = findViewById(R.id.tvPromocodeDescription);
        removePromocodeIcon = findViewById(R.id.ivRemove);
        confirmButton = findViewById(R.id.btnConfirm);

        applyPromocodeView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Stays hidden until SelectPromocode returns a choice under request code 1234.
        promocodeLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        operatorIdView = intent.getStringExtra("OperatorID");
        numberView = intent.getStringExtra("ConsumerNumber");
        providerView.setText(intent.getStringExtra("Provider"));
        consumerNumberText.setText(numberView);
        consumerNameView.setText(intent.getStringExtra("ConsumerName"));
        billingUnitView.setText(intent.getStringExtra("BillingUnit"));
        dueDateView.setText(intent.getStringExtra("DueDate"));
        operatorImageView.setImageBitmap(AppUtils.decodeBitmap(intent.getByteArrayExtra("OperatorImage")));
        if (intent.hasExtra("CustomerMobileNumber")) {
            mobileNumber = intent.getStringExtra("CustomerMobileNumber");
        }
        if (intent.hasExtra("BillingUnit")) {
            // BillingUnit is both displayed and sent as optional1 with a wallet payment.
            optionalValue = intent.getStringExtra("BillingUnit");
        }
        if (intent.hasExtra("BillDetails")) {
            billDetails = intent.getStringExtra("BillDetails");
        }
        // A fetched bill amount fills the amount; without a bill ("0") the user types it
        String billAmount = intent.getStringExtra("BillAmount");
        // For example "450.00" fills the field, while "0" or a non-number becomes zero through
        // toAmount and leaves it empty.
        if (billAmount != null && toAmount(billAmount).compareTo(BigDecimal.ZERO) > 0) {
            amountView.setText(billAmount);
        }

        applyPromocodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ElectricityBill.this, SelectPromocode.class);
                // The amount typed so far goes with the request; the reply comes back in
                // onActivityResult under 1234.
                i.putExtra("recharge_amount", amountView.getText().toString().trim());
                i.putExtra("operator_id", operatorIdView);
                i.putExtra("service_type", "ELECTRICITY");
                startActivityForResult(i, 1234);
            }
        });

        removePromocodeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the id view makes proceedToPay send an empty promocode_id.
                promoCodeView.setText("");
                promocodeTextView.setText("");
                promocodeDescriptionView.setText("");
                promocodeLayout.setVisibility(View.GONE);
                applyPromocodeView.setVisibility(View.VISIBLE);
            }
        });

        ViewUtils.applyClickEffect(confirmButton, applyPromocodeView, removePromocodeIcon);
    }

    /**
     * Text that is not a number counts as zero.
     */
    public static BigDecimal toAmount(String text) {
        // A null text throws on trim and is caught too, so " 120.5 " gives 120.5, while "", "abc"
        // and null all give zero.
        try {
            return new BigDecimal(text.trim());
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    public void onConfirmClick(View view) {
        // The zero-or-less test rejects empty, non-numeric and negative amounts alike.
        if (toAmount(amountView.getText().toString()).compareTo(BigDecimal.ZERO) <= 0) {
            amountView.setError(getResources().getString(R.string.please_enter_amount));
            amountView.requestFocus();
            return;
        }
        // The PIN is asked for unless it has been turned off
        SharedPreferences preferences = getSharedPreferences("pin_pref", MODE_PRIVATE);
        // Defaults to true, so when the preference was never saved the PIN is still asked for.
        if (preferences.getBoolean("validate_pin", true)) {
            Intent intent = new Intent(this, EnterPIN.class);
            intent.putExtra("isRecharge", true);
            intent.putExtra("ServiceType", "ELECTRICITY");
            startActivityForResult(intent, 9874);
        } else {
            payDetails = "0";
            // The balance reply arrives in onMessage, which continues the chain.
            new WalletBalanceRequest(this, this, this, true, 4).send();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A PIN screen that is cancelled or returns Status false stops the chain here, and nothing
        // is paid.
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            if (data.getBooleanExtra("Status", false)) {
                // Set before the balance request so the wallet payment later carries "1".
                payDetails = "1";
                new WalletBalanceRequest(this, this, this, true, 4).send();
            }
        } else if (requestCode == 1234 && resultCode == RESULT_OK && data != null) {
            promoCodeView.setText(data.getStringExtra("promocode_id"));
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
        // The settings are requested with no parameters, and the menu opens once they arrive.
        new ResponseHandler(this, this, ApiUrls.PAYMENT_SETTINGS, new HashMap<String, String>(), this, true, 6).execute();
    }

    /**
     * Shows the payment menu: the wallet with its balance, and UPI when it is enabled.
     */
    @Override
    public void onSettingsChanged(Boolean upi, Boolean upiApps, Boolean paymentGateway, Boolean icici, Boolean collectPay, Boolean qr, String upiMsg, String upiAppMsg, String paymentGatewayMsg, String iciciMsg, Boolean paytm, String paytmMsg) {
        // A new menu is built for each settings reply, so every confirm opens its own dialog.
        BillPaymentMenu menu = new BillPaymentMenu(this, walletBalance, icici);
        // The wallet listener also gets the menu's balance view; both listeners get the dialog.
        menu.walletLayout.setOnClickListener(new ElectricityBillPayClickListener(this, menu.dialog, menu.walletBalanceView));
        menu.upiLayout.setOnClickListener(new ElectricityBillConfirmClickListener(this, menu.dialog));
    }

    /**
     * Pays the bill from the wallet and goes back to Electricity at once with
     * BILL_PAYMENT_SUBMITTED; the reply is not read.
     */
    public void proceedToPay(String checkToken) {
        HashMap<String, String> params = new HashMap<>();
        // Every value is read at this moment, so edits to the amount or promocode made after
        // confirming are the ones sent.
        params.put("number", AppUtils.encode(numberView));
        params.put("operator_id", AppUtils.encode(operatorIdView));
        params.put("amount", AppUtils.encode(amountView.getText().toString().trim()));
        params.put("mobile_number", AppUtils.encode(mobileNumber));
        params.put("optional1", AppUtils.encode(optionalValue));
        params.put("promocode_id", AppUtils.encode(promoCodeView.getText().toString().trim()));
        params.put("checkToken", AppUtils.encode(checkToken));
        // billDetails is empty when the screen was opened without a fetched bill.
        params.put("bill_fetch", AppUtils.encode(billDetails));
        new ApiCall(this, ApiUrls.ELECTRICITY_WALLET_PAYMENT, params).send();
        // Called right after the send, not after the reply, so the caller always receives
        // BILL_PAYMENT_SUBMITTED from the wallet path.
        onSelected(ResponseCode.BILL_PAYMENT_SUBMITTED.toString());
    }

    /**
     * The outcome of the payment (a ResponseCode), handed back to Electricity.
     */
    @Override
    public void onSelected(String status) {
        Intent intent = new Intent(this, Electricity.class);
        intent.putExtra("Response", status);
        // The amount is read from the field again, so it matches what proceedToPay sent.
        intent.putExtra("Amount", amountView.getText().toString().trim());
        // The result is set before finish so that Electricity receives it.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
