/*
 * Confirms a DTH recharge: it shows the customer number, operator and any account details passed
 * in the intent, lets the user pick or remove a promocode, and starts payment. Pressing pay with a
 * positive amount opens EnterPIN (request 9874) when PIN validation is on. A successful PIN
 * result, or validation being off, sends a WalletBalanceRequest. onMessage stores a message as the
 * wallet balance and requests payment options. onSettingsChanged shows a dialog offering the
 * wallet and, when icici is true, UPI. checkToken records whether the PIN step ran ("1") or was
 * skipped ("0"). Both submitRecharge and onSelected hand the amount back to DTHActivity through
 * setResult and then finish.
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
import app.recharge.listeners.DthBalanceCheckListener;
import app.recharge.listeners.DthConfirmClickListener;
import app.paymentlog.ResponseHandler;
import app.payment.response.ServerResponseHandler;
import app.qrcode2.PaymentOptionsCallback;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.EnterPIN;
import com.fennotro.shreerecharge.R;

import java.util.HashMap;
import app.core.ApiCall;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.InputUtils;
import app.request.WalletBalanceRequest;

public class DTHCustomerInfo extends AppCompatActivity implements SelectionListener, MessageListener, PaymentOptionsCallback {

    public TextView customerNumberView, customerNameView, balanceView, planNameView, planAmountView, operatorView, dueDateView, lastRechargeDateView, lastRechargeView, applyPromocodeView, promocodeIdView, promocodeView, promocodeDescriptionView;
    public EditText amountInput;
    public ImageView operatorImageView, removePromocodeButton;
    /**
     * checkToken starts as "1". walletBalance reads "0.00" until onMessage replaces it, and the
     * payment dialog shows that value.
     */
    public String operatorName, operatorId, checkToken = "1", walletBalance = "0.00";
    public Button payButton;
    public LinearLayout promocodeLayout;
    public LinearLayout detailsLayout;

    @Override
    public final void onSelected(String message) {
        Intent i = new Intent(DTHCustomerInfo.this, DTHActivity.class);
        i.putExtra("Response", message);
        InputUtils.putTextExtra(amountInput, i, "Amount");
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public final void onMessage(String message) {
        walletBalance = message;
        // Asks for payment options with an empty parameter map. This activity is passed as the
        // context, the listener and the callback.
        ResponseHandler handler = new ResponseHandler(DTHCustomerInfo.this, DTHCustomerInfo.this, ApiUrls.PAYMENT_OPTIONS, new HashMap<String, String>(), DTHCustomerInfo.this, Boolean.TRUE, 6);
        handler.execute();
    }

    /**
     * The recharge uses the token it is passed, not the checkToken field. The operator id and a
     * fixed circle value go in through one encoded pair.
     */
    public final void submitRecharge(String checkToken) {
        // Send Recharge Request
        HashMap<String, String> rechargeHashMap = new HashMap<>();
        InputUtils.putText(customerNumberView, rechargeHashMap, "dth_number");
        InputUtils.putEncodedPair(operatorId, rechargeHashMap, "dth_operator", 25, "dth_circle");
        InputUtils.putText(amountInput, rechargeHashMap, "dth_amount");
        // promocode_id comes from the hidden id view. Removing a promocode sets that view to an
        // empty string.
        rechargeHashMap.put("promocode_id", AppUtils.encode(promocodeIdView.getText().toString().trim()));
        rechargeHashMap.put("checkToken", AppUtils.encode(checkToken));
        ApiCall apiRequest = new ApiCall(DTHCustomerInfo.this, ApiUrls.DTH_RECHARGE, rechargeHashMap);
        apiRequest.send();

        // The activity reports SUBMITTED and finishes right after send, without waiting for the
        // server's answer.
        Intent i = new Intent(DTHCustomerInfo.this, DTHActivity.class);
        i.putExtra("Response", ResponseCode.SUBMITTED.toString());
        InputUtils.putTextExtra(amountInput, i, "Amount");
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9874 is the EnterPIN result started in onPayClick. Only a true "Status" extra goes on,
        // setting checkToken back to "1" before the wallet balance is fetched.
        if (requestCode == 9874 && resultCode == RESULT_OK) {
            if (data != null) {
                if (InputUtils.getBooleanExtra(data, "Status", false)) {
                    checkToken = "1";
                    new WalletBalanceRequest(this, this, this, true, 4).send();
                }
            }
        } else if (requestCode == 1234 && resultCode == RESULT_OK) {
            if (data != null) {
                String promocodeId = data.getStringExtra("promocode_id");
                String promocode = data.getStringExtra("promocode");
                String promocodeDescription = data.getStringExtra("description");
                promocodeIdView.setText(promocodeId);
                promocodeView.setText(promocode);
                promocodeDescriptionView.setText(promocodeDescription);
                promocodeLayout.setVisibility(View.VISIBLE);
                applyPromocodeView.setVisibility(View.GONE);
            }
        } else if (requestCode == 0) {
            ServerResponseHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_t_h_customer_info);

        getSupportActionBar().setTitle(R.string.dth);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        customerNumberView = findViewById(R.id.tvCustomerNumber);
        customerNameView = findViewById(R.id.tvCustomerName);
        balanceView = findViewById(R.id.tvBalance);
        planNameView = findViewById(R.id.tvPlanName);
        planAmountView = findViewById(R.id.tvPlanAmount);
        operatorView = findViewById(R.id.tvOperator);
        amountInput = findViewById(R.id.txtAmount);
        operatorImageView = findViewById(R.id.ivOperator);
        payButton = findViewById(R.id.btnPay);
        dueDateView = findViewById(R.id.tvDueDate);
        lastRechargeDateView = findViewById(R.id.tvLastRechargeDate);
        lastRechargeView = findViewById(R.id.tvLastRecharge);
        applyPromocodeView = findViewById(R.id.tvApplyPromocode);
        promocodeLayout = findViewById(R.id.promocode_layout);
        promocodeIdView = findViewById(R.id.tvPromocodeID);
        promocodeView = findViewById(R.id.tvPromocode);
        removePromocodeButton = findViewById(R.id.ivRemove);
        promocodeDescriptionView = findViewById(R.id.tvPromocodeDescription);
        LinearLayout amountLayout = findViewById(R.id.amount_layout);
        LinearLayout layout = findViewById(R.id.layout);
        detailsLayout = findViewById(R.id.layout2);

        applyPromocodeView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        promocodeLayout.setVisibility(View.GONE);

        Intent intent = getIntent();

        // All five extras must be present, or nothing on the screen is filled. The account details
        // below also need all seven of their extras.
        if (intent.hasExtra("CustomerNumber") && intent.hasExtra("Amount") &&
                intent.hasExtra("Operator") && intent.hasExtra("OperatorID") && intent.hasExtra("OperatorImage")) {
            String customerNumber = intent.getStringExtra("CustomerNumber");
            String amount = intent.getStringExtra("Amount");
            operatorName = intent.getStringExtra("Operator");
            operatorId = intent.getStringExtra("OperatorID");

            customerNumberView.setText(customerNumber);
            operatorView.setText(operatorName);
            amountInput.setText(amount);
            // The operator logo arrives as bytes and is decoded into a bitmap here.
            byte[] operatorImage = intent.getByteArrayExtra("OperatorImage");
            operatorImageView.setImageBitmap(AppUtils.decodeBitmap(operatorImage));

            if (intent.hasExtra("CustomerName") && intent.hasExtra("CustomerPlanName") && intent.hasExtra("CustomerPlanAmount") && intent.hasExtra("CustomerBalance") && intent.hasExtra("NextDueDate") && intent.hasExtra("LastRechargeDate") && intent.hasExtra("LastRecharge")) {
                String customerName = intent.getStringExtra("CustomerName");
                String customerPlanName = intent.getStringExtra("CustomerPlanName");
                String customerPlanAmount = intent.getStringExtra("CustomerPlanAmount");
                String customerBalance = intent.getStringExtra("CustomerBalance");
                String customerNextDueDate = intent.getStringExtra("NextDueDate");
                String customerLastRechargeDate = intent.getStringExtra("LastRechargeDate");
                String customerLastRecharge = intent.getStringExtra("LastRecharge");

                customerNameView.setText(customerName);
                planNameView.setText(customerPlanName);
                planAmountView.setText(customerPlanAmount);
                balanceView.setText(customerBalance);
                dueDateView.setText(customerNextDueDate);
                lastRechargeDateView.setText(customerLastRechargeDate);
                lastRechargeView.setText(customerLastRecharge);
            }

            // The details panel is hidden only when IsDetailsView is present and false. A missing
            // extra keeps the panel visible.
            if (intent.hasExtra("IsDetailsView")) {
                if (!InputUtils.getBooleanExtra(intent, "IsDetailsView", false)) {
                    detailsLayout.setVisibility(View.GONE);
                }
            }
        }

        applyPromocodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DTHCustomerInfo.this, SelectPromocode.class);
                // The current amount text goes with the request, so the promocode screen sees the
                // amount being recharged.
                InputUtils.putTextExtra(amountInput, intent, "recharge_amount");
                intent.putExtra("operator_id", operatorId);
                intent.putExtra("service_type", "DTH");
                startActivityForResult(intent, 1234);
            }
        });

        removePromocodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the id view means a later submitRecharge sends an empty promocode_id.
                promocodeIdView.setText("");
                promocodeView.setText("");
                promocodeDescriptionView.setText("");
                promocodeLayout.setVisibility(View.GONE);
                applyPromocodeView.setVisibility(View.VISIBLE);
            }
        });

        ViewUtils.applyClickEffect(payButton, applyPromocodeView, removePromocodeButton);
    }

    /**
     * Handles the pay button. A positive amount leads either to the PIN screen or straight to
     * the payment choice, depending on the "validate_pin" preference.
     */
    public void onPayClick(View view) {
        Double amount;
        try {
            // Empty or non-numeric text becomes 0.0. For example, "abc" or "-5" both reach the
            // error branch below.
            amount = Double.parseDouble(amountInput.getText().toString().trim());
        } catch (Exception exception) {
            amount = 0.0;
        }

        if (amount.compareTo(0.0) <= 0) {
            // Show Error Message
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else {
            // PIN validation is on unless the stored preference turns it off
            Boolean validatePinDefault = Boolean.TRUE;
            SharedPreferences sharedPreferences = getSharedPreferences("pin_pref", MODE_PRIVATE);
            if (sharedPreferences.contains("validate_pin") ? sharedPreferences.getBoolean("validate_pin", false) : validatePinDefault) {
                Intent i = new Intent(DTHCustomerInfo.this, EnterPIN.class);
                i.putExtra("isRecharge", true);
                i.putExtra("ServiceType", "DTH");
                startActivityForResult(i, 9874);
            } else {
                // With PIN checking off, the payment choice follows straight away with checkToken "0".
                checkToken = "0";
                new WalletBalanceRequest(this, this, this, true, 4).send();
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onSettingsChanged(Boolean upi, Boolean upiApps, Boolean paymentGateway, Boolean icici, Boolean collectPay, Boolean qr, String upiMsg, String upiAppMsg, String paymentGatewayMsg, String iciciMsg, Boolean paytm, String paytmMsg) {
        // This is the balance from the last onMessage, or "0.00" if none has arrived yet.
        String balance = walletBalance;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View customLayout = inflater.inflate(R.layout.payment_menu, null);

        RoundRectView walletLayout = customLayout.findViewById(R.id.wallet_layout);
        RoundRectView upiLayout = customLayout.findViewById(R.id.upi_layout);
        TextView tvWallet = customLayout.findViewById(R.id.tvWallet);
        TextView tvWalletBalance = customLayout.findViewById(R.id.tvWalletBalance);

        // Only the icici flag decides whether the UPI tile shows.
        if (icici) {
            upiLayout.setVisibility(View.VISIBLE);
        } else {
            upiLayout.setVisibility(View.GONE);
        }

        // The wallet title is a format string filled with the app name.
        String walletText=String.format(getResources().getString(R.string.app_name_wallet),getResources().getString(R.string.app_name));
        tvWallet.setText(walletText);
        tvWalletBalance.setText(balance);

        builder.setView(customLayout);
        AlertDialog dialog = builder.create();
        // A transparent window background lets the custom layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();

        // The click listeners are attached after show. Both receive the dialog, and the wallet
        // listener also gets the balance view.
        walletLayout.setOnClickListener(new DthBalanceCheckListener(DTHCustomerInfo.this, dialog, tvWalletBalance));
        upiLayout.setOnClickListener(new DthConfirmClickListener(DTHCustomerInfo.this, dialog));
    }
}
