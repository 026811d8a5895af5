/*
 * Shows an insurance premium payment for confirmation and submits it. onCreate fills the screen
 * from the launching intent. Confirm either opens EnterPIN (request 9874) or submits at once,
 * depending on a stored preference. The promocode link opens SelectPromocode (request 1234), and
 * onActivityResult copies the chosen code into the hidden promocode fields that submitRecharge
 * later sends. submitRecharge encodes every field, posts it, and returns a SUCCESS response plus
 * the amount to Insurance. onMessage and onSettingsChanged build a payment-options dialog from a
 * stored wallet balance.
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
import app.payment.response.ServerResponseHandler;
import app.recharge.listeners.InsuranceBalanceCheckListener;
import app.recharge.listeners.InsuranceSubmitListener;
import app.qrcode2.PaymentOptionsCallback;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.EnterPIN;
import com.fennotro.shreerecharge.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import app.core.ApiCall;
import app.paymentlog.ResponseHandler;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.InputUtils;

public class InsuranceConfirm extends AppCompatActivity implements SelectionListener, MessageListener, PaymentOptionsCallback {

    public TextView operatorText, policyIdText, mobileText, applyPromocodeText, promocodeIdText, promocodeText, promocodeDescriptionText, birthDateText, emailText;
    public ImageView operatorImage, removePromocodeImage;
    public EditText amountInput;
    public Button confirmButton;
    public LinearLayout promocodeLayout, emailLayout;

    /**
     * pinStatus records whether the last submission went through the PIN screen ("1") or skipped
     * it ("0"). walletBalance holds the figure that onMessage last delivered, for use by the
     * payment dialog.
     */
    public String pinStatus = "1", walletBalance = "0.00", operatorId, policyId, operator, mobileNumber, birthDate;

    @Override
    public final void onSelected(String response) {
        Intent returnIntent = new Intent(InsuranceConfirm.this, Insurance.class);
        returnIntent.putExtra("Response", response);
        InputUtils.putTextExtra(amountInput, returnIntent, "Amount");
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * checkToken is "1" after a successful PIN entry and "0" when PIN checking is turned off.
     * Every field is passed through AppUtils.encode before it goes into the request map.
     */
    public final void submitRecharge(String checkToken) {
        HashMap<String, String> user = new HashMap<>();
        user.put("insurance_number", AppUtils.encode(policyId));
        user.put("insurance_operator", AppUtils.encode(operatorId));
        InputUtils.putText(amountInput, user, "insurance_amount");
        user.put("mobile_number", AppUtils.encode(mobileNumber));
        // promocodeIdText is empty unless a promocode was picked, so an empty id is sent when none
        // is applied.
        user.put("promocode_id", AppUtils.encode(promocodeIdText.getText().toString().trim()));
        user.put("checkToken", AppUtils.encode(checkToken));

        // Converts the day-first date that came from the intent into ISO form, e.g. "25/12/1990"
        // becomes "1990-12-25". If parsing fails, or the input is not in dd/MM/yyyy form, an empty
        // string is sent instead.
        String formattedDate = "";
        try {
            Date date = new SimpleDateFormat("dd/MM/yyyy").parse(birthDate);
            formattedDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        user.put("birth_date", AppUtils.encode(formattedDate));

        // The request is only dispatched here. The caller is handed a SUCCESS response and the
        // amount straight away, and the activity then finishes.
        new ApiCall(this, ApiUrls.INSURANCE_RECHARGE_SUBMIT, user).send();

        Intent returnIntent = new Intent(InsuranceConfirm.this, Insurance.class);
        returnIntent.putExtra("Response", ResponseCode.SUCCESS.toString());
        InputUtils.putTextExtra(amountInput, returnIntent, "Amount");
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 9874 is the EnterPIN request started in onConfirmClick. The recharge is submitted only
        // when that screen returns Status true, and a false or missing status leaves the screen
        // open.
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            if (InputUtils.getBooleanExtra(data, "Status", false)) {
                pinStatus = "1";
                submitRecharge("1");
            }
        } else if (requestCode == 1234 && resultCode == RESULT_OK && data != null) {
            String promocodeId = data.getStringExtra("promocode_id");
            String pCode = data.getStringExtra("promocode");
            String descriptionData = data.getStringExtra("description");
            promocodeIdText.setText(promocodeId);
            promocodeText.setText(pCode);
            promocodeDescriptionText.setText(descriptionData);
            promocodeLayout.setVisibility(View.VISIBLE);
            applyPromocodeText.setVisibility(View.GONE);
        } else if (requestCode == 0) {
            ServerResponseHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onMessage(String walletBalance) {
        // The balance must be stored before the settings request goes out, because
        // onSettingsChanged reads it from this field rather than receiving it.
        this.walletBalance = walletBalance;
        new ResponseHandler(this, this, ApiUrls.GET_PAYMENT_SETTINGS, new HashMap<>(), this, true, 6).execute();
    }

    @Override
    public final void onSettingsChanged(Boolean upi, Boolean upiApps, Boolean paymentGateway, Boolean icici, Boolean collectPay, Boolean qr, String upiMsg, String upiAppMsg, String paymentGatewayMsg, String iciciMsg, Boolean paytm, String paytmMsg) {
        String balance = walletBalance;
        AlertDialog.Builder builder = new AlertDialog.Builder(InsuranceConfirm.this);
        View dialogLayout = LayoutInflater.from(InsuranceConfirm.this).inflate(R.layout.payment_menu, null);
        RoundRectView walletLayout = dialogLayout.findViewById(R.id.wallet_layout);
        RoundRectView upiLayout = dialogLayout.findViewById(R.id.upi_layout);
        TextView walletTitle = dialogLayout.findViewById(R.id.tvWallet);
        TextView walletBalanceText = dialogLayout.findViewById(R.id.tvWalletBalance);

        // Of all the flags received, only icici is used here. It alone decides whether the UPI
        // option row is shown.
        if (icici) {
            upiLayout.setVisibility(View.VISIBLE);
        } else {
            upiLayout.setVisibility(View.GONE);
        }

        walletTitle.setText(String.format(getResources().getString(R.string.app_name_wallet), getResources().getString(R.string.app_name)));
        walletBalanceText.setText(balance);
        builder.setView(dialogLayout);

        AlertDialog alertDialog = builder.create();
        // The transparent window background lets the rounded layout of payment_menu show without
        // the default dialog frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        // Both listeners receive the dialog that is already showing, so they can dismiss it. The
        // wallet listener also receives the balance view.
        walletLayout.setOnClickListener(new InsuranceBalanceCheckListener(this, alertDialog, walletBalanceText));
        upiLayout.setOnClickListener(new InsuranceSubmitListener(this, alertDialog));
    }

    public void onConfirmClick(View view) {
        Double amount;
        // An empty or non-numeric entry is treated as 0.0, so "abc", "" and "-5" all reach the
        // "please enter amount" error.
        try {
            amount = Double.parseDouble(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = 0.0;
        }

        if (amount.compareTo(0.0d) <= 0) {
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else {
            Boolean validationStatus = true;

            // PIN checking defaults to on. It is turned off only when the "validate_pin" key
            // exists and holds false.
            SharedPreferences pinPreferences = getSharedPreferences("pin_pref", MODE_PRIVATE);
            if (pinPreferences.contains("validate_pin")) {
                validationStatus = pinPreferences.getBoolean("validate_pin", false);
            }

            if (validationStatus) {
                Intent intent = new Intent(InsuranceConfirm.this, EnterPIN.class);
                intent.putExtra("isRecharge", true);
                intent.putExtra("ServiceType", "Insurance");
                startActivityForResult(intent, 9874);
            } else {
                // Without a PIN step the recharge is submitted immediately with token "0".
                pinStatus = "0";
                submitRecharge("0");
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_confirm);

        getSupportActionBar().setTitle(R.string.insurance);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        operatorText = findViewById(R.id.tvOperator);
        policyIdText = findViewById(R.id.tvPolicyID);
        amountInput = findViewById(R.id.txtAmount);
        confirmButton = findViewById(R.id.btnConfirm);
        operatorImage = findViewById(R.id.ivOperator);
        mobileText = findViewById(R.id.tvMobileNumber);
        applyPromocodeText = findViewById(R.id.tvApplyPromocode);
        promocodeLayout = findViewById(R.id.promocode_layout);
        promocodeIdText = findViewById(R.id.tvPromocodeID);
        promocodeText = findViewById(R.id.tvPromocode);
        removePromocodeImage = findViewById(R.id.ivRemove);
        promocodeDescriptionText = findViewById(R.id.tvPromocodeDescription);
        birthDateText = findViewById(R.id.tvBirthDate);
        emailLayout = findViewById(R.id.email_layout);
        emailText = findViewById(R.id.tvEmail);

        applyPromocodeText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        promocodeLayout.setVisibility(View.GONE);
        emailLayout.setVisibility(View.GONE);

        Intent data = getIntent();
        // The fields are filled only when all seven extras are present. Email is optional and
        // reveals its row only when it is supplied.
        if (data.hasExtra("Operator") && data.hasExtra("PolicyID") && data.hasExtra("Amount") && data.hasExtra("MobileNumber") && data.hasExtra("OperatorID") && data.hasExtra("OperatorImage") && data.hasExtra("BirthDate")) {
            operator = data.getStringExtra("Operator");
            policyId = data.getStringExtra("PolicyID");
            String amount = data.getStringExtra("Amount");
            mobileNumber = data.getStringExtra("MobileNumber");
            operatorId = data.getStringExtra("OperatorID");
            birthDate = data.getStringExtra("BirthDate");

            amountInput.setText(amount);

            if (data.hasExtra("Email")) {
                emailLayout.setVisibility(View.VISIBLE);
                emailText.setText(data.getStringExtra("Email"));
            }
        }

        policyIdText.setText(policyId);
        operatorText.setText(operator);
        mobileText.setText(mobileNumber);
        birthDateText.setText(birthDate);

        // The operator image is read outside the extras check, so it is decoded whether or not the
        // other extras arrived.
        byte[] bytes = data.getByteArrayExtra("OperatorImage");
        operatorImage.setImageBitmap(AppUtils.decodeBitmap(bytes));

        // Passes the amount, operator id and service type so SelectPromocode can offer codes for
        // this payment. Its answer comes back through onActivityResult with code 1234.
        applyPromocodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent promocodeIntent = new Intent(InsuranceConfirm.this, SelectPromocode.class);
                InputUtils.putTextExtra(amountInput, promocodeIntent, "recharge_amount");
                promocodeIntent.putExtra("operator_id", operatorId);
                promocodeIntent.putExtra("service_type", "Insurance");
                startActivityForResult(promocodeIntent, 1234);
            }
        });

        // Clears all three promocode views, so submitRecharge sends an empty promocode_id again.
        removePromocodeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                promocodeIdText.setText("");
                promocodeText.setText("");
                promocodeDescriptionText.setText("");
                promocodeLayout.setVisibility(View.GONE);
                applyPromocodeText.setVisibility(View.VISIBLE);
            }
        });

        ViewUtils.applyClickEffect(confirmButton, applyPromocodeText, removePromocodeImage);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
