/*
 * Adds money through PayU. On creation it asks the server for the minimum top-up amount (the fund
 * request lock) and shows it. The pay button checks the typed amount against that minimum, then
 * hands the amount and payment mode to PayUMoneyPayment, which runs the rest of the payment.
 * Server replies arrive in onResult, which picks its branch from requestType, so requestType must
 * be set before each request is sent.
 */
package com.fennotro.payment_gateway.payumoney;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ViewUtils;

import com.fennotro.shreerecharge.R;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;
import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppConstants;
import app.core.ResultCodes;
import app.core.AppUtils;
import app.util.InputUtils;

public class AddMoneyPayUMoney extends AppCompatActivity implements ApiResponseListener {

    public EditText amountInput;
    public Button payButton;
    public TextView limitText;
    /**
     * Payment mode from the launching intent, 0 when the extra is absent; passed on unchanged to
     * PayUMoneyPayment.
     */
    public int paymentMode = 0;

    /**
     * Minimum amount as a plain decimal string, empty until the fetch reply is parsed;
     * onPayAmountClick treats an empty or unparsable value as 0, so every positive amount passes
     * before the reply arrives.
     */
    public String fundRequestLock = "";

    /**
     * Tags for the request whose reply onResult is handling; they are compared by value with
     * compareTo, so the boxed Integers need not be the same object.
     */
    public Integer requestType = 0;
    public final Integer typeFetchLock = 1;
    public final Integer typeAddMoney = 2;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_pay_umoney);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        amountInput = findViewById(R.id.txtUPIAmount);
        payButton = findViewById(R.id.btnPayAmount);
        limitText = findViewById(R.id.text1);

        Intent intent = getIntent();
        if(intent.hasExtra("paymentMode")) {
            paymentMode = intent.getIntExtra("paymentMode", 0);
        }

        // Set before sending so the reply is handled by the lock branch of onResult.
        requestType = typeFetchLock;
        HashMap<String, String> params = new HashMap<>();
        new ApiCall(AddMoneyPayUMoney.this, this, ApiUrls.FUND_REQUEST_LOCK, params, this, true).send();

        ViewUtils.applyClickEffect(payButton);
    }

    public void onPayAmountClick(View view) {
        String amount = amountInput.getText().toString().trim();
        Double amountINR;
        try {
            amountINR = Double.parseDouble(amount);
        } catch (Exception e) {
            amountINR = 0.0;
        }

        Double fundRequestLockINR;
        try {
            fundRequestLockINR = Double.parseDouble(fundRequestLock);
        } catch (Exception e) {
            fundRequestLockINR = 0.0;
        }

        Boolean isValid;

        // Empty, non-numeric, zero and negative input all end up here, since parse failures become
        // 0.0.
        if(amountINR.compareTo(0.0) <= 0) {
            isValid = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if(amountINR.compareTo(fundRequestLockINR) < 0) {
            isValid = false;
            amountInput.setError(getResources().getString(R.string.inst_1, fundRequestLock));
            amountInput.requestFocus();
        } else {
            isValid = true;
        }

        if(isValid) {
            PayUMoneyPayment payment = new PayUMoneyPayment(AddMoneyPayUMoney.this, AddMoneyPayUMoney.this, InputUtils.getEditValue(amountInput), paymentMode);
            payment.startPayment();
        }
    }

    @Override
    public final void onResult(String result, boolean isError) {
        if(requestType.compareTo(typeFetchLock) == 0) {
            try {
                JSONObject object = new JSONObject(result);
                try {
                    // stripTrailingZeros then toPlainString turns "500.00" into "500" rather than
                    // "5E+2", so the label and later parsing see an ordinary number; a missing or
                    // non-numeric value falls back to "0".
                    fundRequestLock = new BigDecimal(object.getString("fund_request_lock")).stripTrailingZeros().toPlainString();
                } catch (Exception e) {
                    fundRequestLock = BigDecimal.ZERO.stripTrailingZeros().toPlainString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // If the reply itself is not JSON, the lock keeps its earlier value (empty at first)
            // and the label is still filled.
            limitText.setText(getResources().getString(R.string.inst_1, fundRequestLock));
        } else if (requestType.compareTo(typeAddMoney) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                // Success closes the screen with RESULT_OK; any other status shows the server's
                // message and keeps the screen open.
                if (status.equals("1")) {
                    Integer resultType = ResultCodes.SUCCESS;
                    AppUtils.showMessage(AddMoneyPayUMoney.this, getResources().getString(R.string.amount_added_successfully));
                    setResult(RESULT_OK);
                    finish();
                } else {
                    String message = jsonObject.getString("message");
                    Integer resultType = ResultCodes.ERROR;
                    AppUtils.showMessage(AddMoneyPayUMoney.this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up behaves like Back.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
