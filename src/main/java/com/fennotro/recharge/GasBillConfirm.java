/*
 * Confirms a gas bill payment before it is submitted. It shows the operator, customer and optional
 * fetched bill from the launching intent, lets the user attach a promocode through a picker
 * screen, and on confirm either asks for a PIN or submits straight away. Request code 1234 carries
 * the promocode picker result and 9874 the PIN result, and both are handled in onActivityResult.
 * The submit path sends the recharge request and hands a submitted status plus the amount back to
 * the caller. Separately, onMessage stores a wallet balance and requests payment settings, and
 * onSettingsChanged builds a payment options dialog that shows that balance.
 */
package com.fennotro.recharge;

import android.app.Activity;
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
import app.recharge.listeners.GasBalanceCheckListener;
import app.recharge.listeners.GasRechargeSubmitListener;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.EnterPIN;
import com.fennotro.shreerecharge.R;

import java.util.HashMap;
import app.core.ApiCall;
import app.core.ApiUrls;
import app.core.AppUtils;

public class GasBillConfirm extends AppCompatActivity implements SelectionListener, MessageListener, PaymentOptionsCallback {

    public TextView operatorText, customerIdText, applyPromocodeText, promocodeText, promocodeDescriptionText, promocodeIdText, nameText, dueDateText, billAmountText, distributorNameText, lpgIdText;
    public ImageView operatorImage, removePromocodeIcon;
    public EditText amountInput;
    public LinearLayout promocodeLayout, billLayout;
    public Button confirmButton;

    /**
     * customerId and operatorName stay null when the launching intent lacks any of the five
     * required extras. billDetails stays empty unless a fetched bill with BillDetails was passed,
     * and it is sent as bill_fetch in submitRecharge.
     */
    public String customerId, operatorId, operatorName, billDetails = "";

    /**
     * pinValidatedFlag is sent as checkToken: 1 after a PIN check, 0 when PIN entry is turned off.
     * walletBalance is shown in the payment dialog and is replaced by onMessage.
     */
    public String pinValidatedFlag = "1", walletBalance = "0.00";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gas_bill_confirm);

        getSupportActionBar().setTitle(R.string.gas);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        operatorText = findViewById(R.id.tvOperator);
        customerIdText = findViewById(R.id.tvCustomerID);
        amountInput = findViewById(R.id.txtAmount);
        confirmButton = findViewById(R.id.btnConfirm);
        operatorImage = findViewById(R.id.ivOperator);
        applyPromocodeText = findViewById(R.id.tvApplyPromocode);
        promocodeLayout = findViewById(R.id.promocode_layout);
        promocodeIdText = findViewById(R.id.tvPromocodeID);
        promocodeText = findViewById(R.id.tvPromocode);
        removePromocodeIcon = findViewById(R.id.ivRemove);
        promocodeDescriptionText = findViewById(R.id.tvPromocodeDescription);
        billLayout = findViewById(R.id.billLayout);
        nameText = findViewById(R.id.tvName);
        dueDateText = findViewById(R.id.tvDueDate);
        billAmountText = findViewById(R.id.tvBillAmount);
        distributorNameText = findViewById(R.id.tvDistributorName);
        lpgIdText = findViewById(R.id.tvLPGID);

        applyPromocodeText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        // Stays hidden until a promocode comes back from the picker; the bill section below
        // likewise stays hidden unless the intent carries every bill extra.
        promocodeLayout.setVisibility(View.GONE);

        billLayout.setVisibility(View.GONE);

        Intent intent = getIntent();

        // All five extras must be present or none of them are read, which leaves customerId,
        // operatorId and operatorName null and the amount field empty.
        if (intent.hasExtra("Operator") && intent.hasExtra("CustomerID") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID") && intent.hasExtra("OperatorImage")) {
            operatorName = intent.getStringExtra("Operator");
            customerId = intent.getStringExtra("CustomerID");
            String amount = intent.getStringExtra("Amount");
            operatorId = intent.getStringExtra("OperatorID");

            amountInput.setText(amount);

            // The bill section is shown only when all five fetched bill extras are present;
            // otherwise only the passed amount is used.
            if (intent.hasExtra("DueDate") && intent.hasExtra("BillAmount") && intent.hasExtra("Name") && intent.hasExtra("DistributorName") && intent.hasExtra("LpgID")) {
                billLayout.setVisibility(View.VISIBLE);

                String dueDate = intent.getStringExtra("DueDate");
                String billAmount = intent.getStringExtra("BillAmount");
                String name = intent.getStringExtra("Name");
                String distributorName = intent.getStringExtra("DistributorName");
                String lpgId = intent.getStringExtra("LpgID");

                dueDateText.setText(dueDate);
                nameText.setText(name);
                distributorNameText.setText(distributorName);
                lpgIdText.setText(lpgId);
                billAmountText.setText(billAmount);

                double billAmountValue = 0.00;
                // A bill amount that is missing or not a number parses to 0, so the passed amount
                // is kept. For example "450.50" parses to 450.5 and overwrites the amount field,
                // while "NA" leaves the field as it was.
                try { billAmountValue = Double.parseDouble(billAmount); } catch (Exception ignored) {}

                // A fetched bill amount replaces the amount passed in
                if (billAmountValue > 0.00) {
                    amountInput.setText(billAmount);
                }

                if (intent.hasExtra("BillDetails")) {
                    billDetails = intent.getStringExtra("BillDetails");
                }
            }
        }

        customerIdText.setText(customerId);
        operatorText.setText(operatorName);

        // Read outside the extras check, so the image is decoded whichever path was taken above.
        byte[] byteArray = intent.getByteArrayExtra("OperatorImage");
        operatorImage.setImageBitmap(AppUtils.decodeBitmap(byteArray));

        applyPromocodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker gets the trimmed amount as it is at launch, so a later change to the
                // amount is not sent to it. Its result comes back under request code 1234.
                Intent i = new Intent(GasBillConfirm.this, SelectPromocode.class);
                i.putExtra("recharge_amount", amountInput.getText().toString().trim());
                i.putExtra("operator_id", operatorId);
                i.putExtra("service_type", "GAS");
                startActivityForResult(i, 1234);
            }
        });

        removePromocodeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the hidden ID text matters because submitRecharge reads promocode_id
                // from this view, so an empty ID is sent once the code is removed.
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9874 is the EnterPIN request. Only a Status of true submits, with the flag set back to
        // 1; a false or missing Status leaves the screen open.
        if (requestCode == 9874 && resultCode == Activity.RESULT_OK && data != null) {
            if (data.getBooleanExtra("Status", false)) {
                pinValidatedFlag = "1";
                submitRecharge(pinValidatedFlag);
            }
        } else if (requestCode == 1234 && resultCode == Activity.RESULT_OK && data != null){
            String promocode_id = data.getStringExtra("promocode_id");
            String promocode = data.getStringExtra("promocode");
            String description = data.getStringExtra("description");

            promocodeIdText.setText(promocode_id);
            promocodeText.setText(promocode);
            promocodeDescriptionText.setText(description);

            promocodeLayout.setVisibility(View.VISIBLE);
            applyPromocodeText.setVisibility(View.GONE);
        } else if (requestCode == 0) {
            ServerResponseHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onConfirmClick(View view) {
        // invoke must run before getAmount, because getAmount otherwise returns null. Empty or
        // non-numeric input yields 0 and fails the check below.
        GetAmount getAmount = new GetAmount(amountInput.getText().toString().trim()).invoke();
        Double amount = getAmount.getAmount();
        if (amount.compareTo(0.00) <= 0) {
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else {
            // PIN entry is required unless it has been turned off explicitly
            Boolean isPIN_Validate = true;
            SharedPreferences preferences = getSharedPreferences("pin_pref", MODE_PRIVATE);
            // When the key is absent, PIN entry stays required. When it is present, its stored
            // value decides, so a stored false skips EnterPIN and submits with flag 0.
            if (preferences.contains("validate_pin")) {
                isPIN_Validate = preferences.getBoolean("validate_pin", false);
            }
            if (isPIN_Validate) {
                Intent intent = new Intent(GasBillConfirm.this, EnterPIN.class);
                intent.putExtra("isRecharge", true);
                intent.putExtra("ServiceType", "GAS");
                // The submit then happens in onActivityResult under code 9874, once EnterPIN
                // reports success.
                startActivityForResult(intent, 9874);
            } else {
                pinValidatedFlag = "0";
                submitRecharge(pinValidatedFlag);
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onSelected(String status) {
        Intent intent = new Intent(GasBillConfirm.this, Gas.class);
        intent.putExtra("Response", status);
        intent.putExtra("Amount",amountInput.getText().toString().trim());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public void submitRecharge(String pinValidateFlag) {
        // Every value passes through AppUtils.encode. This includes the promocode ID read from its
        // hidden text view, which is empty when none is applied, and billDetails, which is empty
        // without a fetched bill.
        HashMap<String, String> params = new HashMap<>();
        params.put("gas_number", AppUtils.encode(customerId));
        params.put("gas_operator", AppUtils.encode(operatorId));
        params.put("gas_amount", AppUtils.encode(amountInput.getText().toString().trim()));
        params.put("promocode_id", AppUtils.encode(promocodeIdText.getText().toString().trim()));
        params.put("checkToken", AppUtils.encode(pinValidateFlag));
        params.put("bill_fetch", AppUtils.encode(billDetails));
        ApiCall apiRequest = new ApiCall(GasBillConfirm.this, ApiUrls.GAS_RECHARGE, params);
        apiRequest.send();

        // The result is set and the screen finished as soon as send returns, with status
        // SUBMITTED, without waiting for the server reply.
        Intent intent = new Intent(GasBillConfirm.this, Gas.class);
        intent.putExtra("Response", ResponseCode.SUBMITTED.toString());
        intent.putExtra("Amount",amountInput.getText().toString().trim());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Of all the flags and messages, only icici is read here: it shows or hides the UPI row. The
     * wallet row always appears and shows walletBalance as last stored.
     */
    @Override
    public void onSettingsChanged(
            final Boolean upi, final Boolean upiApps, final Boolean paymentGateway,
            final Boolean icici, final Boolean collectPay, final Boolean qr,
            final String upiMsg, final String upiAppMsg, final String paymentGatewayMsg,
            final String iciciMsg, final Boolean paytm, final String paytmMsg
    ) {
        AlertDialog.Builder builder = new AlertDialog.Builder(GasBillConfirm.this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View promptView = inflater.inflate(R.layout.payment_menu, null);

        RoundRectView upiLayout = promptView.findViewById(R.id.upi_layout);
        RoundRectView walletLayout = promptView.findViewById(R.id.wallet_layout);

        TextView tvWallet = promptView.findViewById(R.id.tvWallet);
        TextView tvWalletBalance = promptView.findViewById(R.id.tvWalletBalance);

        if (icici) { upiLayout.setVisibility(View.VISIBLE); }
        else { upiLayout.setVisibility(View.GONE); }

        tvWallet.setText(String.format(getResources().getString(R.string.app_name_wallet), getResources().getString(R.string.app_name)));
        tvWalletBalance.setText(walletBalance);

        builder.setView(promptView);

        AlertDialog alertDialog = builder.create();
        // Clears the window background so that only the inflated layout is drawn.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        // Both listeners are attached after show and receive the dialog itself; the wallet
        // listener also gets the balance view.
        walletLayout.setOnClickListener(new GasBalanceCheckListener(GasBillConfirm.this, alertDialog, tvWalletBalance));
        upiLayout.setOnClickListener(new GasRechargeSubmitListener(GasBillConfirm.this, alertDialog));
    }

    @Override
    public void onMessage(String message) {
        // The balance is stored before the settings request is made, so any dialog built
        // afterwards in onSettingsChanged shows it.
        walletBalance = message;

        final HashMap<String, String> params = new HashMap<>();
        ResponseHandler responseHandler = new ResponseHandler(this, this, ApiUrls.PAYMENT_SETTINGS, params, this, true, 6);
        responseHandler.execute();
    }

    // Parses the entered amount, falling back to 0 when it is not a number
    private class GetAmount {
        private String amount;
        private Double amountValue;

        public GetAmount(String amount) {
            this.amount = amount;
        }

        public Double getAmount() {
            return amountValue;
        }

        /**
         * Resets the value to 0 and then parses. Any exception, such as a NumberFormatException
         * for "12,5" or for empty text, keeps 0, while "12.5" gives 12.5. Returns the same
         * instance so the call can be chained after the constructor.
         */
        public GasBillConfirm.GetAmount invoke() {
            amountValue = 0.00;
            try {
                amountValue = Double.parseDouble(amount);
            } catch (Exception e) {
                amountValue = 0.00;
            }
            return GasBillConfirm.GetAmount.this;
        }
    }
}
