/*
 * Confirmation screen for a broadband recharge, filled in onCreate from launch extras that carry
 * the operator, number, amount, operator id, logo, mobile number and optional bill details. The
 * user can attach a promocode through SelectPromocode (request 1234) or clear it. Confirming
 * checks the amount, then either opens EnterPIN (request 9874) or submits straight away.
 * submitRecharge posts the encoded fields through ApiCall, returns REQUEST_SENT and the amount to
 * the caller, and finishes. onMessage stores the wallet balance and requests payment options, and
 * onSettingsChanged shows a payment dialog with that balance.
 */
package com.fennotro.recharge.more_services;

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
import app.listeners.BroadbandRequestListener;
import app.listeners.BroadbandWalletCheckListener;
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

public class BroadbandConfirm extends AppCompatActivity implements MessageListener, PaymentOptionsCallback, SelectionListener {

    /**
     * walletBalance shows "0.00" until onMessage replaces it. pinStatus is set to "1" after a
     * successful PIN check and to "0" when the PIN step is skipped.
     */
    public String operatorName, number, operatorId, mobileNumber, walletBalance = "0.00", pinStatus = "1";
    /**
     * promocodeIdView holds the id sent as promocode_id. Removing the promocode sets it to an
     * empty string.
     */
    public TextView operatorView, numberView, applyPromocodeView, promocodeIdView, promocodeView,
            promocodeDescriptionView, mobileNumberView, customerNameView, billDueDateView, billAmountView,
            billNumberView, billPeriodView, billDateView;
    public EditText amountInput;
    public Button confirmButton;
    public ImageView operatorImageView, removePromocodeIcon;
    public LinearLayout promocodeLayout, billLayout;

    @Override
    public void onSelected(String outputJSON) {
        Intent i = new Intent(BroadbandConfirm.this, Broadband.class);
        i.putExtra("Response", outputJSON);
        i.putExtra("Amount", amountInput.getText().toString().trim());

        setResult(Activity.RESULT_OK, i);
        finish();
    }

    /**
     * isValidPin becomes checkToken: "1" when it comes from a passed PIN check, "0" when
     * validation is turned off. Each value goes through AppUtils.encode before it is posted.
     */
    public void submitRecharge(String isValidPin) {
        HashMap<String, String> postData = new HashMap<>();
        postData.put("number", AppUtils.encode(number));
        postData.put("operator_id", AppUtils.encode(operatorId));
        postData.put("amount", AppUtils.encode(amountInput.getText().toString().trim()));
        // The id is read from the view text, so an empty string is posted when no promocode is
        // attached.
        postData.put("promocode_id", AppUtils.encode(promocodeIdView.getText().toString().trim()));
        postData.put("checkToken", AppUtils.encode(isValidPin));
        postData.put("mobile_number", AppUtils.encode(mobileNumber));

        ApiCall apiRequest = new ApiCall(BroadbandConfirm.this, ApiUrls.BROADBAND_RECHARGE, postData);
        apiRequest.send();

        // The result intent is built straight after send() returns. The caller therefore receives
        // REQUEST_SENT and the typed amount, not a server reply from this method.
        Intent i = new Intent(BroadbandConfirm.this, Broadband.class);
        i.putExtra("Response", ResponseCode.REQUEST_SENT.toString());
        i.putExtra("Amount", amountInput.getText().toString().trim());

        setResult(Activity.RESULT_OK, i);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 9874 is the PIN screen. Only a true "Status" extra submits. If the extra is
        // false or missing, nothing happens and this screen stays open.
        if (requestCode == 9874 && resultCode == Activity.RESULT_OK && data != null) {
            if (InputUtils.getBooleanExtra(data, "Status", false)) {
                pinStatus = "1";
                submitRecharge("1");
            }
        } else if (requestCode == 1234 && resultCode == Activity.RESULT_OK && data != null) {
            String promocodeId = data.getStringExtra("promocode_id");
            String promocode = data.getStringExtra("promocode");
            String promocodeDescription = data.getStringExtra("description");

            promocodeIdView.setText(promocodeId);
            promocodeView.setText(promocode);
            promocodeDescriptionView.setText(promocodeDescription);
            promocodeLayout.setVisibility(View.VISIBLE);
            applyPromocodeView.setVisibility(View.GONE);
        } else if (requestCode == 0) {
            ServerResponseHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onMessage(String message) {
        walletBalance = message;

        HashMap<String, String> postData = new HashMap<>();
        ResponseHandler responseHandler = new ResponseHandler(BroadbandConfirm.this, this, ApiUrls.PAYMENT_OPTIONS, postData, this, true, 6);
        responseHandler.execute();
    }

    public void onBackClick(View view) { onBackPressed(); }

    public void onConfirmClick(View view) {
        double amount;

        // Empty or non-numeric text falls back to 0, so "abc" is rejected just like an empty
        // field.
        try {
            amount = Double.parseDouble(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = 0;
        }

        // Zero and negative amounts show the error and stop here. For example "0" or "-5" is
        // rejected, while "10.5" goes on to the PIN decision.
        if (((Double) amount).compareTo(0.0) <= 0) {
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else {
            // PIN entry is required unless the preference has been explicitly set
            SharedPreferences sharedPreferences = getSharedPreferences("pin_pref", MODE_PRIVATE);
            // If "validate_pin" was never stored, the result is TRUE. If it was stored, its saved
            // value decides, so the false default is never used.
            Boolean validatePin = sharedPreferences.contains("validate_pin")
                    ? sharedPreferences.getBoolean("validate_pin", false) : Boolean.TRUE;

            if (validatePin) {
                Intent i = new Intent(BroadbandConfirm.this, EnterPIN.class);
                i.putExtra("isRecharge", true);
                i.putExtra("ServiceType", "BroadBand");
                // The answer comes back through onActivityResult under request code 9874.
                startActivityForResult(i, 9874);
            } else {
                pinStatus = "0";
                submitRecharge("0");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broadband_confirm);

        getSupportActionBar().setTitle(R.string.broadband);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        operatorView = (TextView) findViewById(R.id.tvOperator);
        numberView = (TextView) findViewById(R.id.tvNumber);
        amountInput = (EditText) findViewById(R.id.txtAmount);
        confirmButton = (Button) findViewById(R.id.btnConfirm);
        operatorImageView = (ImageView) findViewById(R.id.ivOperator);

        applyPromocodeView = (TextView) findViewById(R.id.tvApplyPromocode);
        promocodeLayout = (LinearLayout) findViewById(R.id.promocode_layout);
        promocodeIdView = (TextView) findViewById(R.id.tvPromocodeID);
        promocodeView = (TextView) findViewById(R.id.tvPromocode);
        removePromocodeIcon = (ImageView) findViewById(R.id.ivRemove);
        promocodeDescriptionView = (TextView) findViewById(R.id.tvPromocodeDescription);
        mobileNumberView = (TextView) findViewById(R.id.tvMobileNumber);
        billLayout = (LinearLayout) findViewById(R.id.billLayout);
        customerNameView = (TextView) findViewById(R.id.tvCustomerName);
        billDueDateView = (TextView) findViewById(R.id.tvBillDueDate);
        billAmountView = (TextView) findViewById(R.id.tvBillAmount);
        billNumberView = (TextView) findViewById(R.id.tvBillNumber);
        billPeriodView = (TextView) findViewById(R.id.tvBillPeriod);
        billDateView = (TextView) findViewById(R.id.tvBillDate);

        applyPromocodeView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        // Both blocks start hidden. The bill block appears only when a CustomerName extra is
        // present, and the promocode block only after a promocode is picked.
        promocodeLayout.setVisibility(View.GONE);
        billLayout.setVisibility(View.GONE);

        Intent intent = getIntent();

        // All six extras must be present. If any is missing, the fields stay null and the views
        // keep their inflated contents, but the listeners below are still attached.
        if (intent.hasExtra("Operator")) {
            if (intent.hasExtra("Number")) {
                if (intent.hasExtra("Amount")) {
                    if (intent.hasExtra("OperatorID")) {
                        if (intent.hasExtra("OperatorImage")) {
                            if (intent.hasExtra("MobileNumber")) {
                                operatorName = intent.getStringExtra("Operator");
                                number = intent.getStringExtra("Number");
                                String amount = intent.getStringExtra("Amount");
                                operatorId = intent.getStringExtra("OperatorID");
                                mobileNumber = intent.getStringExtra("MobileNumber");

                                numberView.setText(number);
                                amountInput.setText(amount);
                                operatorView.setText(operatorName);
                                mobileNumberView.setText(mobileNumber);

                                byte[] operatorImage = intent.getByteArrayExtra("OperatorImage");
                                // The operator logo arrives as a byte array and is turned into a
                                // bitmap by AppUtils.decodeBitmap.
                                operatorImageView.setImageBitmap(AppUtils.decodeBitmap(operatorImage));

                                // The bill details are shown only when CustomerName exists. The
                                // other bill extras are read without a check and may be null.
                                if (intent.hasExtra("CustomerName")) {
                                    billLayout.setVisibility(View.VISIBLE);

                                    String customerName = intent.getStringExtra("CustomerName");
                                    String billDueDate = intent.getStringExtra("BillDueDate");
                                    String billAmount = intent.getStringExtra("BillAmount");
                                    String billNumber = intent.getStringExtra("BillNumber");
                                    String billPeriod = intent.getStringExtra("BillPeriod");
                                    String billDate = intent.getStringExtra("BillDate");

                                    customerNameView.setText(customerName);
                                    billDueDateView.setText(billDueDate);
                                    billAmountView.setText(billAmount);
                                    billNumberView.setText(billNumber);
                                    billPeriodView.setText(billPeriod);
                                    billDateView.setText(billDate);

                                    double billAmountValue;

                                    // If billAmount is "499.00", it parses to 499, which is above
                                    // 0, so it replaces the launch amount. A null or non-numeric
                                    // value throws, is caught and becomes 0. In that case, and for
                                    // "0", the launch amount stays.
                                    try {
                                        billAmountValue = Double.parseDouble(billAmount);
                                    } catch (Exception e) {
                                        billAmountValue = 0;
                                    }

                                    if (billAmountValue > 0) {
                                        amountInput.setText(billAmount);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        applyPromocodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BroadbandConfirm.this, SelectPromocode.class);
                // The amount typed at the time of the click is sent, not the launch amount, so any
                // edit the user made is what the promocode screen sees.
                intent.putExtra("recharge_amount", amountInput.getText().toString().trim());
                intent.putExtra("operator_id", operatorId);
                intent.putExtra("service_type", "BroadBand");
                startActivityForResult(intent, 1234);
            }
        });

        removePromocodeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This resets the state that request 1234 set up. With the id text empty,
                // submitRecharge posts an empty promocode_id.
                promocodeIdView.setText("");
                promocodeView.setText("");
                promocodeDescriptionView.setText("");
                promocodeLayout.setVisibility(View.GONE);
                applyPromocodeView.setVisibility(View.VISIBLE);
            }
        });

        // The shared click effect is applied to the three tappable views on this screen.
        ViewUtils.applyClickEffect(confirmButton, applyPromocodeView, removePromocodeIcon);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onSettingsChanged(Boolean upi, Boolean upiApps, Boolean paymentGateway, Boolean icici, Boolean collectPay,
                                  Boolean qr, String upiMsg, String upiAppMsg, String paymentGatewayMsg,
                                  String iciciMsg, Boolean paytm, String paytmMsg) {
        // This local copy shadows the field and holds the balance last stored by onMessage.
        String walletBalance = this.walletBalance;
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(BroadbandConfirm.this);
        View view = LayoutInflater.from(BroadbandConfirm.this).inflate(R.layout.payment_menu, null);
        RoundRectView walletLayout = (RoundRectView) view.findViewById(R.id.wallet_layout);
        RoundRectView upiLayout = (RoundRectView) view.findViewById(R.id.upi_layout);
        TextView walletTextView = (TextView) view.findViewById(R.id.tvWallet);
        TextView walletBalanceTextView = (TextView) view.findViewById(R.id.tvWalletBalance);

        if (icici) {
            upiLayout.setVisibility(View.VISIBLE);
        } else {
            upiLayout.setVisibility(View.GONE);
        }

        // The wallet label comes from the app_name_wallet format string, with app_name filled in.
        walletTextView.setText(String.format(this.getResources().getString(R.string.app_name_wallet), getResources().getString(R.string.app_name)));
        walletBalanceTextView.setText(walletBalance);

        alertDialog.setView(view);
        AlertDialog dialog = alertDialog.create();
        // The window background is set to transparent so that only the inflated layout's own views
        // draw the dialog's look.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // The listeners are attached after show(). The wallet listener gets the dialog and the
        // balance view, and the UPI listener gets the dialog, so each can act on the dialog that
        // is open.
        walletLayout.setOnClickListener(new BroadbandWalletCheckListener(this, dialog, walletBalanceTextView));
        upiLayout.setOnClickListener(new BroadbandRequestListener(this, dialog));
    }
}
