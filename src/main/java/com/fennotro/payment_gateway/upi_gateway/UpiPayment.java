/*
 * Loads a server-set amount on open, checks a user-entered amount against it, and requests a
 * payment. The returned address is handed to UpiGatewayOrder. Both requests report to the same
 * onResult, and the shared requestStep field, set just before each send, tells it which reply is
 * arriving. The loaded amount is kept as text in lockAmount and used both for the on-screen hint
 * and as the lowest amount accepted.
 */
package com.fennotro.payment_gateway.upi_gateway;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;


import app.core.ApiResponseListener;
import app.core.ResultCodes;
import app.core.ViewUtils;

import com.fennotro.shreerecharge.R;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;
import app.core.ApiCall;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.InputUtils;

public class UpiPayment extends AppCompatActivity implements ApiResponseListener {

    public EditText amountInput;
    public Button payButton;
    public TextView balanceText;
    /**
     * Stays empty if the load reply is not valid JSON; onPayAmountClick then parses it as 0.
     */
    public String lockAmount = "";
    /**
     * Holds 0 until onCreate; onResult acts only when it equals stepLoad or stepPay.
     */
    public Integer requestStep = 0;
    public final Integer stepLoad = 1;
    public final Integer stepPay = 2;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upi_payment);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // get field
        amountInput = (EditText) findViewById(R.id.txtUPIAmount);
        payButton = (Button) findViewById(R.id.btnPayAmount);
        balanceText = (TextView) findViewById(R.id.text1);

        // Must be set before send so the reply takes the load branch in onResult.
        requestStep = stepLoad;
        HashMap<String, String> params = new HashMap<>();
        // The load request carries no parameters; the server supplies the amount on its own.
        ApiCall apiRequest = new ApiCall(UpiPayment.this, UpiPayment.this, ApiUrls.FUND_REQUEST_LOCK, params, this, true);
        apiRequest.send();

        ViewUtils.applyClickEffect(payButton);
    }

    public void onPayAmountClick(View view) {
        boolean goAhead;
        Double amt;
        String stramt = amountInput.getText().toString().trim();
        // Empty or non-numeric text becomes 0.0, which the first check below rejects.
        try {amt = Double.parseDouble(stramt);} catch (Exception e) {amt = 0.0;}
        Double balance;
        try {balance = Double.parseDouble(lockAmount);} catch (Exception e) {balance = 0.0;}

        if (amt.compareTo(0.0) <= 0) {
            goAhead = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if (amt.compareTo(balance) < 0) {
            goAhead = false;
            amountInput.setError(getResources().getString(R.string.inst_1, lockAmount));
            amountInput.requestFocus();
        } else {
            goAhead = true;
        }

        if (goAhead) {
            HashMap<String, String> params = new HashMap<>();
            // The amount is sent as the field's text through InputUtils.putText, not as the parsed
            // double.
            InputUtils.putText(amountInput, params, "amount");
            requestStep = stepPay;
            ApiCall apiRequest = new ApiCall(UpiPayment.this, UpiPayment.this, ApiUrls.ADD_MONEY, params, this, true);
            apiRequest.send();
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onResult(String response, boolean isError) {
        if (requestStep.compareTo(stepLoad) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                BigDecimal walletBalance;
                try {
                    walletBalance = new BigDecimal(jsonObject.getString("fund_request_lock"));
                } catch (Exception ex) {
                    walletBalance = BigDecimal.ZERO;
                }
                // stripTrailingZeros alone would turn "100.00" into 1E+2, and toPlainString
                // renders that as "100". A missing or unparseable field gives "0".
                lockAmount = walletBalance.stripTrailingZeros().toPlainString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even when parsing failed, so the hint then shows the previous lockAmount text,
            // which starts as empty.
            balanceText.setText(getResources().getString(R.string.inst_1, lockAmount));
        } else if (requestStep.compareTo(stepPay) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Any status other than "1" is treated as a refusal and its "message" is toasted;
                // a missing "status" or "url" lands in the catch below.
                if (jsonObject.getString("status").equals("1")) {
                    String url = jsonObject.getString("url");
                    Intent intent = new Intent(UpiPayment.this, UpiGatewayOrder.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    // This form closes once the gateway page has been started.
                    finish();
                } else {
                    String message = jsonObject.getString("message");
                    Integer error = ResultCodes.ERROR;
                    AppUtils.showToast(UpiPayment.this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showToast(UpiPayment.this, "Unable to start the payment. Please try again.");
            }
        }
    }
}
