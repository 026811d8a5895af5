/*
 * Lets the user add money by paying a UPI address through an outside UPI app, with a server-set
 * minimum amount. onCreate always asks the server for the fund-lock minimum. When the "vpa" extra
 * is blank or "null", it first asks for a VPA token; onTokenReceived sends that token for VPA
 * details, and onVpaReceived shows the address. onPayAmountClick checks the amount against the
 * minimum and the address, then opens a UPI app chooser. The UPI app's reply reaches
 * checkPaymentStatus through onActivityResult, and the screen closes only on a success or
 * submitted status.
 */
package com.fennotro.payment_gateway.cashfree;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiResponseListener;
import app.core.EcommerceResponseHandler;
import app.core.ResultCodes;
import app.core.ViewUtils;
import app.paymentlog.ResponseHandler;
import app.qrcode.TokenListener;
import app.qrcode.VpaListener;

import com.fennotro.shreerecharge.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import app.core.ApiCall;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.InputUtils;

public class AddMoneyCashfreeVPA extends AppCompatActivity implements ApiResponseListener, TokenListener, VpaListener {

    public EditText txtUPIAmount;
    public Button btnPayAmount;
    public TextView text1, tvVPA;

    /**
     * lockedAmount stays "" until the lock reply arrives; onPayAmountClick then parses it as 0, so
     * any positive amount passes.
     */
    public String lockedAmount = "", vpa = "", token = "";
    public Integer requestStep = 0;

    /**
     * onResult compares requestStep with this value to recognise the fund-lock reply.
     */
    public final Integer lockStep = 1;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_cashfree_vpa);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtUPIAmount = findViewById(R.id.txtUPIAmount);
        btnPayAmount = findViewById(R.id.btnPayAmount);
        text1 = findViewById(R.id.text1);
        tvVPA = findViewById(R.id.tvVPA);

        ViewUtils.applyClickEffect(btnPayAmount);

        Intent intent = getIntent();
        // Without a "vpa" extra, nothing is fetched and tvVPA keeps whatever the layout shows.
        if (intent.hasExtra("vpa")) {
            vpa = intent.getStringExtra("vpa");
            if (vpa.equals("") || vpa.equals("null")) {
                HashMap<String, String> postData = new HashMap<>();
                // The token reply arrives in onTokenReceived, which starts the VPA details
                // request.
                new EcommerceResponseHandler(AddMoneyCashfreeVPA.this, AddMoneyCashfreeVPA.this, ApiUrls.VPA_TOKEN, postData, AddMoneyCashfreeVPA.this, true, 4).execute();
            } else {
                tvVPA.setText(vpa);
            }
            if (intent.hasExtra("isDMT")) {
                boolean isDMT = intent.getBooleanExtra("isDMT", false);
            }
        }

        // requestStep is set before sending so that onResult parses the reply as the lock amount.
        requestStep = lockStep;
        HashMap<String, String> postData = new HashMap<>();
        ApiCall apiRequest = new ApiCall(AddMoneyCashfreeVPA.this, AddMoneyCashfreeVPA.this, ApiUrls.FUND_LOCK, postData, AddMoneyCashfreeVPA.this, true);
        apiRequest.send();
    }

    public void onPayAmountClick(View view) {
        Boolean valid;
        String amount = txtUPIAmount.getText().toString().trim();
        Double amounts, locks;
        // Unparsable input counts as 0, so it fails the first check below.
        try {
            amounts = Double.parseDouble(amount);
        } catch (Exception ignore) {
            amounts = 0.0;
        }
        try {
            locks = Double.parseDouble(lockedAmount);
        } catch (Exception ignore) {
            locks = 0.0;
        }

        // Example with lock "100": amount 50 fails with the inst_1 message, while 100 or more
        // passes (equality is allowed) and then needs a non-empty VPA.
        if (amounts.compareTo(0.0) <= 0) {
            valid = false;
            txtUPIAmount.setError(getResources().getString(R.string.please_enter_amount));
            txtUPIAmount.requestFocus();
        } else if (amounts.compareTo(locks) >= 0) {
            if (InputUtils.textEquals(tvVPA, "")) {
                valid = false;
                Integer messageType = ResultCodes.ERROR;
                AppUtils.showMessage(this, getResources().getString(R.string.vpa_not_found));
            } else
                valid = true;
        } else {
            valid = false;
            txtUPIAmount.setError(getResources().getString(R.string.inst_1, lockedAmount));
            txtUPIAmount.requestFocus();
        }

        if (valid) {
            // pa, pn and am are the UPI link's payee address, payee name and amount; the amount is
            // the trimmed text as typed (e.g. "100.50"), not the parsed Double.
            Uri uri = Uri.parse("upi://pay").buildUpon()
                    .appendQueryParameter("pa", tvVPA.getText().toString().trim())
                    .appendQueryParameter("pn", AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname())
                    .appendQueryParameter("am", txtUPIAmount.getText().toString().trim())
                    .build();

            Intent upiIntent = new Intent();
            upiIntent.setAction(Intent.ACTION_VIEW);
            upiIntent.setData(uri);
            Intent chooser = Intent.createChooser(upiIntent, getResources().getString(R.string.pay_with));
            if (chooser.resolveActivity(getPackageManager()) != null) {
                // Request code 0 is what onActivityResult matches.
                startActivityForResult(chooser, 0);
            } else {
                Integer messageType = ResultCodes.WARNING;
                AppUtils.showMessage(this, getResources().getString(R.string.no_upi_app_found));
            }
        }
    }

    @Override
    public final void onVpaReceived(String vpa) {
        tvVPA.setText(vpa);
    }

    // The UPI app answers with key=value pairs joined by '&'; only the status is checked
    public final void checkPaymentStatus(ArrayList<String> response) {
        // Only the first list entry is read, and a null entry becomes "discard", which has no
        // status pair.
        String resp = response.get(0);
        if (resp == null) {
            resp = "discard";
        }
        // Example "txnId=X&Status=SUCCESS": keys are compared case-insensitively, so paymentCancel
        // becomes "success" and the activity finishes. Pairs without '=' are skipped.
        String[] status = resp.split("&");
        String paymentCancel = "";
        for (int i = 0; i < status.length; i++) {
            String[] response1 = status[i].split("=");
            if (response1.length >= 2) {
                if (response1[0].toLowerCase().equals("Status".toLowerCase())) {
                    paymentCancel = response1[1].toLowerCase();
                }
            }
        }
        if (paymentCancel.equals("success") || paymentCancel.equals("submitted"))
            finish();
    }

    @Override
    public final void onResult(String result, boolean isError) {
        if (!isError) {
            if (requestStep.compareTo(lockStep) == 0) { // lock
                BigDecimal min;
                try {
                    JSONObject json = new JSONObject(result);
                    try {
                        min = new BigDecimal(json.getString("fund_request_lock"));
                    } catch (Exception ignore) {
                        min = BigDecimal.ZERO;
                    }
                    // Example: "50.00" becomes "50". A missing or unparsable key gives "0".
                    lockedAmount = min.stripTrailingZeros().toPlainString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This runs even if the JSON failed to parse, in which case the earlier
                // lockedAmount is shown.
                text1.setText(getResources().getString(R.string.inst_1, lockedAmount));
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            // RESULT_OK and code 11 are both handled; any other result leaves the screen open with
            // no message.
            if ((RESULT_OK == resultCode) || (resultCode == 11)) {
                if (data != null) {
                    String response = data.getStringExtra("response");
                    ArrayList<String> dataList = new ArrayList<>();
                    dataList.add(response);
                    checkPaymentStatus(dataList);
                } else {
                    ArrayList<String> dataList = new ArrayList<>();
                    // "nothing" contains no status pair, so checkPaymentStatus keeps the screen
                    // open.
                    dataList.add("nothing");
                    checkPaymentStatus(dataList);
                }
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onTokenReceived(String token) {
        this.token = token;
        HashMap<String, String> postData = new HashMap<>();
        // The token is sent encoded, and this activity is passed as the listener for the VPA
        // details reply.
        postData.put("token", AppUtils.encode(this.token));
        new ResponseHandler(AddMoneyCashfreeVPA.this, AddMoneyCashfreeVPA.this, ApiUrls.VPA_DETAILS, postData, AddMoneyCashfreeVPA.this, true, 5).execute();
    }
}
