/*
 * Confirms a FASTag recharge. onCreate fills the screen from the launching intent, including an
 * optional bill block whose positive amount replaces the amount passed in. Confirming checks the
 * amount, then either opens the PIN screen or submits at once; a successful PIN result also ends
 * in submitRecharge. submitRecharge posts the vehicle number, operator, amount, chosen promocode
 * id and PIN flag, then hands REQUEST_SENT and the amount back to the Fastag screen and closes.
 * onMessage stores a wallet balance and requests payment settings, and onSettingsChanged turns
 * them into a payment menu dialog.
 */
package com.fennotro.recharge.more_services;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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
import app.listeners.FastagRequestListener;
import app.listeners.FastagWalletCheckListener;
import app.paymentlog.ResponseHandler;
import app.qrcode2.PaymentOptionsCallback;
import app.payment.response.ServerResponseHandler;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.EnterPIN;
import com.fennotro.recharge.SelectPromocode;
import com.fennotro.shreerecharge.R;

import java.util.HashMap;
import app.core.ApiCall;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.InputUtils;

/**
 * Implements three callbacks: onSelected (SelectionListener), onMessage (MessageListener) and
 * onSettingsChanged (PaymentOptionsCallback).
 */
public class FastagConfirm extends AppCompatActivity implements SelectionListener, MessageListener, PaymentOptionsCallback {

    public TextView operatorView, vehicleNumberView, applyPromocodeView, promocodeIdView, promocodeView, promocodeDescriptionView;
    public EditText amountInput;
    public ImageView operatorImageView, removePromocodeIcon;
    public Button confirmButton;
    public LinearLayout promocodeLayout, billLayout;
    /**
     * Holds "1" after a successful PIN and "0" when the PIN step is skipped; submitRecharge takes
     * the flag as its own argument.
     */
    public String pinStatus = "1";
    /**
     * Only walletBalance gets an initial value; the other three stay null unless onCreate finds
     * all five required extras.
     */
    public String operatorId, operator, vehicleRegistrationNumber, walletBalance = "0.00";
    public TextView customerNameView, billNumberView, billPeriodView, billDueDateView, billDateView, billAmountView, maxRechargeAmountView, tagStatusView, vehicleModelView;

    @Override
    public void onSelected(String code) {
        // Returns the given code as "Response", plus the current amount, in the same shape
        // submitRecharge uses, then closes the screen.
        Intent newintent = new Intent(this, Fastag.class);
        newintent.putExtra("Response", code);
        InputUtils.putTextExtra(amountInput, newintent, "Amount");
        setResult(RESULT_OK, newintent);
        finish();
    }

    public void submitRecharge(String pin_status) {
        HashMap<String, String> jsonParams = new HashMap<>();
        // Every value goes through AppUtils.encode; promocode_id is the trimmed text of
        // promocodeIdView, which is empty when no code was chosen or the code was removed.
        jsonParams.put("number", AppUtils.encode(vehicleRegistrationNumber));
        jsonParams.put("operator_id", AppUtils.encode(operatorId));
        InputUtils.putText(amountInput, jsonParams, "amount");
        jsonParams.put("promocode_id", AppUtils.encode(promocodeIdView.getText().toString().trim()));
        jsonParams.put("checkToken", AppUtils.encode(pin_status));

        new ApiCall(this, ApiUrls.FASTAG_RECHARGE, jsonParams).send();

        // The result is set and the screen closed as soon as send() returns, so the caller gets
        // REQUEST_SENT rather than the server's answer.
        Intent intent = new Intent(this, Fastag.class);
        intent.putExtra("Response", ResponseCode.REQUEST_SENT.toString());
        InputUtils.putTextExtra(amountInput, intent, "Amount");
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fastag_confirm);

        getSupportActionBar().setTitle(R.string.fastag);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        operatorView = findViewById(R.id.tvOperator);
        vehicleNumberView = findViewById(R.id.tvVehicleRegistrationNumber);
        amountInput = findViewById(R.id.txtAmount);
        confirmButton = findViewById(R.id.btnConfirm);
        operatorImageView = findViewById(R.id.ivOperator);
        applyPromocodeView = findViewById(R.id.tvApplyPromocode);
        promocodeLayout = findViewById(R.id.promocode_layout);
        promocodeIdView = findViewById(R.id.tvPromocodeID);
        promocodeView = findViewById(R.id.tvPromocode);
        removePromocodeIcon = findViewById(R.id.ivRemove);
        promocodeDescriptionView = findViewById(R.id.tvPromocodeDescription);
        billLayout = findViewById(R.id.billLayout);
        customerNameView = findViewById(R.id.tvCustomerName);
        billNumberView = findViewById(R.id.tvBillNumber);
        billPeriodView = findViewById(R.id.tvBillPeriod);
        billDueDateView = findViewById(R.id.tvBillDueDate);
        billDateView = findViewById(R.id.tvBillDate);
        billAmountView = findViewById(R.id.tvBillAmount);
        maxRechargeAmountView = findViewById(R.id.tvMaxRechargeAmount);
        tagStatusView = findViewById(R.id.tvTagStatus);
        vehicleModelView = findViewById(R.id.tvVehicleModel);

        applyPromocodeView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        promocodeLayout.setVisibility(View.GONE);
        billLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // All five extras must be present; if any is missing, no view is filled and operator,
        // vehicle number and operator id stay null.
        if (intent.hasExtra("Operator") && intent.hasExtra("VehicleRegistrationNumber") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID") && intent.hasExtra("OperatorImage")) {
            operator = intent.getStringExtra("Operator");
            vehicleRegistrationNumber = intent.getStringExtra("VehicleRegistrationNumber");
            String amount = intent.getStringExtra("Amount");

            operatorId = intent.getStringExtra("OperatorID");
            byte[] operatorImage = intent.getByteArrayExtra("OperatorImage");

            vehicleNumberView.setText(vehicleRegistrationNumber);
            amountInput.setText(amount);
            operatorView.setText(operator);
            // The operator logo arrives as raw bytes in the intent and is decoded into a bitmap
            // here.
            Bitmap bmp = AppUtils.decodeBitmap(operatorImage);
            operatorImageView.setImageBitmap(bmp);

            // Only CustomerName decides whether the bill block shows; any other bill extra that is
            // missing comes back as null from getStringExtra.
            if (intent.hasExtra("CustomerName")) {
                billLayout.setVisibility(View.VISIBLE);

                String customerName = intent.getStringExtra("CustomerName");
                String billNumber = intent.getStringExtra("BillNumber");
                String billPeriod = intent.getStringExtra("BillPeriod");
                String billDate = intent.getStringExtra("BillDate");
                String dueDate = intent.getStringExtra("BillDueDate");
                String billAmount = intent.getStringExtra("BillAmount");
                String maxRechargeAmount = intent.getStringExtra("max_recharge_amount");
                String tagStatus = intent.getStringExtra("tag_status");
                String vehicalModel = intent.getStringExtra("vehical_model");

                customerNameView.setText(customerName);
                billNumberView.setText(billNumber);
                billPeriodView.setText(billPeriod);
                billDateView.setText(billDate);
                billDueDateView.setText(dueDate);
                billAmountView.setText(billAmount);
                maxRechargeAmountView.setText(maxRechargeAmount);
                tagStatusView.setText(tagStatus);
                vehicleModelView.setText(vehicalModel);

                // A positive bill amount replaces the amount passed in
                Double amt;
                // For example, a bill amount of "450.00" parses to 450.0 and replaces the amount
                // field; a null or non-numeric value throws, becomes 0.0 and keeps the amount
                // passed in.
                try {
                    amt = Double.parseDouble(billAmount);
                } catch (Exception ex) {
                    amt = 0.0;
                }
                if (amt > 0) {
                    amountInput.setText(billAmount);
                }
            }
        }

        applyPromocodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FastagConfirm.this, SelectPromocode.class);
                // Sends the amount as currently typed, so a code is picked against what the user
                // entered; the choice returns under request 1234.
                InputUtils.putTextExtra(amountInput, intent, "recharge_amount");
                intent.putExtra("operator_id", operatorId);
                intent.putExtra("service_type", "FasTag");
                startActivityForResult(intent, 1234);
            }
        });

        removePromocodeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the id text means the next submitRecharge sends an empty promocode_id.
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
    public boolean onSupportNavigateUp() {
        // Handles the toolbar up arrow as a back press.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Has the View-parameter signature that a layout onClick attribute requires.
     */
    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9874: PIN entry, 1234: promocode selection
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            // Status defaults to false, so a result without it submits nothing; a cancelled PIN
            // screen also submits nothing and leaves the user here.
            Boolean status = InputUtils.getBooleanExtra(data, "Status", false);
            if (status) {
                pinStatus = "1";
                submitRecharge("1");
            }
        } else if (requestCode == 1234 && resultCode == RESULT_OK && data != null) {
            String promocodeID = data.getStringExtra("promocode_id");
            String promocode = data.getStringExtra("promocode");
            String description = data.getStringExtra("description");

            // The id is kept in promocodeIdView because submitRecharge reads it back from there;
            // hiding the apply link stops a second pick until the code is removed.
            promocodeIdView.setText(promocodeID);
            promocodeView.setText(promocode);
            promocodeDescriptionView.setText(description);
            promocodeLayout.setVisibility(View.VISIBLE);
            applyPromocodeView.setVisibility(View.GONE);
        } else if (requestCode == 0) {
            // Results with request code 0 are handed to ServerResponseHandler.
            ServerResponseHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onConfirmClick(View view) {
        Double amount;
        try {
            // Empty or non-numeric text throws and counts as 0.0; "abc" and "-5" both end at the
            // error below, while "100" goes on.
            amount = Double.parseDouble(amountInput.getText().toString().trim());
        } catch (Exception ex) {
            amount = 0.0;
        }
        if (amount.compareTo(0.0) <= 0) {
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else {
            // PIN is asked for unless the preference turns it off
            Boolean validatePin = true;
            SharedPreferences sharedpreferences = getSharedPreferences("pin_pref", Context.MODE_PRIVATE);
            // With no stored key the PIN is required; once the key exists its stored value
            // decides, so false submits at once with "0".
            if (sharedpreferences.contains("validate_pin")) {
                validatePin = sharedpreferences.getBoolean("validate_pin", false);
            }
            if (validatePin) {
                Intent intent = new Intent(this, EnterPIN.class);
                intent.putExtra("isRecharge", true);
                intent.putExtra("ServiceType", "FasTag");
                startActivityForResult(intent, 9874);
            } else {
                pinStatus = "0";
                submitRecharge("0");
            }
        }
    }

    @Override
    public void onMessage(String balance) {
        walletBalance = balance;
        // The balance is stored before the settings request because onSettingsChanged reads
        // walletBalance when it builds the dialog.
        new ResponseHandler(this, this, ApiUrls.PAYMENT_SETTINGS, new HashMap<String, String>(), this, true, 6).execute();
    }

    @Override
    public void onSettingsChanged(Boolean upi, Boolean upiApps, Boolean paymentGateway, Boolean icici, Boolean collectPay, Boolean qr, String upiMsg, String upiAppMsg, String paymentGatewayMsg, String iciciMsg, Boolean paytm, String paytmMsg) {
        // Of the settings flags only icici is read here, and it shows or hides the UPI option; the
        // other flags and messages are ignored.
        String balance = walletBalance;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.payment_menu, null);
        RoundRectView walletLayout = (RoundRectView) view.findViewById(R.id.wallet_layout);
        RoundRectView upiLayout = (RoundRectView) view.findViewById(R.id.upi_layout);
        TextView paymentMode = (TextView) view.findViewById(R.id.tvWallet);
        TextView walletBalanceView = (TextView) view.findViewById(R.id.tvWalletBalance);

        if (icici) {
            upiLayout.setVisibility(View.VISIBLE);
        } else {
            upiLayout.setVisibility(View.GONE);
        }

        // Formats the app name into the wallet label string.
        String label = String.format(getResources().getString(R.string.app_name_wallet), getResources().getString(R.string.app_name));
        paymentMode.setText(label);
        walletBalanceView.setText(balance);

        builder.setView(view);
        AlertDialog dialog = builder.create();
        // A transparent window background keeps the default dialog frame from showing behind the
        // rounded layouts.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // Both listeners get the dialog and are attached after show(); the wallet listener also
        // gets the balance view.
        walletLayout.setOnClickListener(new FastagWalletCheckListener(this, dialog, walletBalanceView));
        upiLayout.setOnClickListener(new FastagRequestListener(this, dialog));
    }
}
