package com.fennotro.payment_gateway.razorpay;

import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.core.ViewUtils;
import app.request.RequestConfig;
import app.qrcode2.CancelActionHandler;
import app.qrcode2.DismissActionHandler;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.shreerecharge.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import app.core.ApiCall;
import app.dialog.ConfirmDialog;
import app.util.InputUtils;

public class RazorpayAddMoneyUPI extends AppCompatActivity implements ApiResponseListener {

    public EditText amountField;
    public Button payButton;
    public TextView infoText, vpaText;
    public LinearLayout minLimitLayout, maxLimitLayout;

    /**
     * Minimum amount as plain decimal text, filled from the limit reply. It stays empty until
     * then, or for good when an amount is passed in, and onPayAmountClick treats empty as zero, so
     * no minimum applies.
     */
    public String minimumAmount = "";

    /**
     * Which reply onResult expects next: stepVpa while the payee address is fetched, stepLimit
     * while the minimum is fetched. Values are compared with compareTo rather than == because they
     * are boxed Integers.
     */
    public Integer requestStep = 0;
    public final Integer stepLimit = 1;
    public final Integer stepVpa = 2;

    /**
     * Dispatches a successful reply by requestStep. The address reply comes first and may start
     * the limit request, so the two steps run in that order and never overlap.
     */
    @Override
    public final void onResult(String result, boolean isError) {
        // Responses are handled only when isError is false. A true flag leaves the screen
        // unchanged.
        if (!isError) {
            if (requestStep.compareTo(stepLimit) == 0) {
                try {
                    JSONObject resultObject = new JSONObject(result);
                    try {
                        // The lock is read as a string and stripped of trailing zeros for display,
                        // e.g. "100.00" becomes "100" and "1.50" becomes "1.5". A missing or
                        // non-numeric value falls back to zero, shown as "0".
                        BigDecimal fundRequestLock = new BigDecimal(resultObject.getString("fund_request_lock"));
                        minimumAmount = fundRequestLock.stripTrailingZeros().toPlainString();
                    } catch (Exception e) {
                        BigDecimal fundRequestLock = BigDecimal.ZERO;
                        minimumAmount = fundRequestLock.stripTrailingZeros().toPlainString();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even when the reply was not valid JSON, in which case minimumAmount keeps
                // its earlier value.
                infoText.setText(getResources().getString(R.string.inst_1, minimumAmount));
            } else if (requestStep.compareTo(stepVpa) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Status is compared as the string "1"; any other value shows the server
                    // message in a dialog.
                    if (jsonObject.getString("status").equals("1")) {
                        String vpaAddress = jsonObject.getString("vpa");
                        vpaText.setText(vpaAddress);

                        Intent intent = getIntent();
                        // A caller-supplied amount is shown read-only, the limit panels are hidden
                        // and no limit request is made, so minimumAmount stays empty.
                        if (intent.hasExtra("Amount")) {
                            String Amount = intent.getStringExtra("Amount");
                            amountField.setText(Amount);
                            minLimitLayout.setVisibility(View.GONE);
                            maxLimitLayout.setVisibility(View.GONE);
                            amountField.setEnabled(false);
                        } else {
                            // The step must change before send so the limit reply is routed to the
                            // first branch.
                            requestStep = stepLimit;
                            HashMap<String, String> params = new HashMap<>();
                            ApiCall apiRequest = new ApiCall(RazorpayAddMoneyUPI.this, RazorpayAddMoneyUPI.this, ApiUrls.FUND_REQUEST_LOCK, params, RazorpayAddMoneyUPI.this, true);
                            apiRequest.send();
                        }
                    } else {
                        String message = jsonObject.getString("message");
                        String title = getResources().getString(R.string.error);
                        String left = getResources().getString(R.string.ok);
                        DismissActionHandler dismissActionHandler = new DismissActionHandler();
                        RequestConfig requestConfig1 = new RequestConfig(left, R.drawable.ic_baseline_check_30, dismissActionHandler);

                        String right = getResources().getString(R.string.cancel);
                        CancelActionHandler cancelActionHandler = new CancelActionHandler();
                        RequestConfig requestConfig2 = new RequestConfig(right, R.drawable.ic_baseline_close_24, cancelActionHandler);
                        new ConfirmDialog(RazorpayAddMoneyUPI.this, title, message, false, requestConfig1, requestConfig2).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Checks the amount against zero, then the minimum, then the payee address, and reports only
     * the first failure. With minimum "100", an entry of "50" puts the minimum message on the
     * field; an unparsable entry counts as 0 and gets the enter-amount message.
     */
    public void onPayAmountClick(View view) {
        String enteredAmount = amountField.getText().toString().trim();

        Double amount;
        try {
            amount = Double.parseDouble(enteredAmount);
        } catch (Exception e) {
            amount = 0.0;
        }

        Double minimumAmount1;
        try {
            minimumAmount1 = Double.parseDouble(minimumAmount);
        } catch (Exception e) {
            minimumAmount1 = 0.0;
        }

        Boolean isAllDataIsValid = true;
        if (amount.compareTo(0.0) <= 0) {
            isAllDataIsValid = false;
            amountField.setError(getResources().getString(R.string.please_enter_amount));
            amountField.requestFocus();
        } else if (amount.compareTo(minimumAmount1) < 0) {
            isAllDataIsValid = false;
            amountField.setError(getResources().getString(R.string.inst_1, minimumAmount));
            amountField.requestFocus();
        } else if (InputUtils.textEquals(vpaText, "")) {
            isAllDataIsValid = false;
            AppUtils.showToast(RazorpayAddMoneyUPI.this, getResources().getString(R.string.vpa_not_found));
        }

        if (isAllDataIsValid) {
            Uri uriBuilder = Uri.parse("upi://pay").buildUpon()
                    .appendQueryParameter("pa", vpaText.getText().toString().trim())
                    .appendQueryParameter("pn", AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname())
                    .appendQueryParameter("am", amountField.getText().toString().trim())
                    .build();


            Intent upiPayIntent = new Intent();
            upiPayIntent.setAction(Intent.ACTION_VIEW);
            upiPayIntent.setData(uriBuilder);

            Intent chooser = Intent.createChooser(upiPayIntent, getResources().getString(R.string.pay_with));

            // If no app can handle the link, a toast is shown instead. Request code 0 is the one
            // onActivityResult accepts.
            if (chooser.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(chooser, 0);
            } else {
                AppUtils.showToast(RazorpayAddMoneyUPI.this, getResources().getString(R.string.no_upi_app_found));
            }

        }
    }

    /**
     * Reads the first entry as key=value pairs split on & and =. The key is matched to "status"
     * ignoring case and the value is lowercased, so "txnId=x&Status=SUCCESS" gives "success". A
     * later status pair overrides an earlier one; null becomes "discard", which holds no pair, so
     * the screen stays open.
     */
    public final void handleStatusResponse(@NonNull ArrayList<String> result) {
        // Process based on the data in response.
        String response = result.get(0);
        if (response == null) {
            response = "discard";
        }
        String status = "";
        String[] resultArray = response.split("&");
        for (int i = 0; i < resultArray.length; i++) {
            String[] keyValue = resultArray[i].split("=");
            if (keyValue.length >= 2) {
                if (keyValue[0].toLowerCase().equals("Status".toLowerCase())) {
                    status = keyValue[1].toLowerCase();
                }
            }
        }

        // Any other status, including none found, leaves the screen open.
        if (status.equals("success") || status.equals("submitted")) {
            finish();
        }
    }

    /**
     * Accepts only request code 0 with RESULT_OK or result code 11; other results are ignored.
     * Without a result intent, "nothing" is passed, which holds no status and so never closes the
     * screen.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0 && (RESULT_OK == resultCode || resultCode == 11)) {
            if (data != null) {
                String resultNew = data.getStringExtra("response");
                ArrayList<String> result = new ArrayList<>();
                result.add(resultNew);
                handleStatusResponse(result);
            } else {
                ArrayList<String> result = new ArrayList<>();
                result.add("nothing");
                handleStatusResponse(result);
            }
        }
    }

    /**
     * Binds the views, sets up the action bar and sends the address request with requestStep
     * already at stepVpa, so onResult reads the reply in the right branch.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_razorpay_add_money_upi);

        // Action Bar
        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        amountField = (EditText) findViewById(R.id.txtUPIAmount);
        payButton = (Button) findViewById(R.id.btnPayAmount);
        infoText = (TextView) findViewById(R.id.text1);
        vpaText = (TextView) findViewById(R.id.tvVPA);
        minLimitLayout = (LinearLayout) findViewById(R.id.minLimitLayout);
        maxLimitLayout = (LinearLayout) findViewById(R.id.maxLimitLayout);

        ViewUtils.applyClickEffect(payButton);
        boolean isDMT = false;
        Intent intent = getIntent();
        if (intent.hasExtra("isDMT")) {
            isDMT = intent.getBooleanExtra("isDMT", false);
        }

        requestStep = stepVpa;
        ApiCall apiRequest = new ApiCall(RazorpayAddMoneyUPI.this, RazorpayAddMoneyUPI.this, ApiUrls.RAZORPAY_VPA, new HashMap<>(), RazorpayAddMoneyUPI.this, true);
        apiRequest.send();

    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Navigating up behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
