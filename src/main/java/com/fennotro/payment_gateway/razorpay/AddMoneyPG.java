/*
 * Adds money through Razorpay by chaining several server calls and the Razorpay checkout. On
 * creation it fetches the minimum top-up amount and shows it. The pay button validates the typed
 * amount and starts an order with ADD_MONEY_INITIATE; onResult(orderId, paymentId) keeps the
 * payment id and requests ADD_MONEY_UPDATE for that order; onFlagsChanged converts the amount to
 * paise and opens CheckoutSession with the enabled payment methods; a Razorpay success is then
 * verified through ADD_MONEY_VERIFY. Replies to the plain ApiCall requests share onResult(String,
 * boolean), which requestType steers.
 */
package com.fennotro.payment_gateway.razorpay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ResponseHandler;
import app.core.ViewUtils;
import app.qrcode2.Defaults;
import app.qrcode2.PaymentModesCallback;
import app.qrcode2.PaymentOrderCallback;

import app.requests.PaymentModesRequest;
import com.fennotro.shreerecharge.R;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;

import checkout.CheckoutSession;
import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppConstants;
import app.core.ResultCodes;
import app.core.AppUtils;
import app.util.InputUtils;

public class AddMoneyPG extends AppCompatActivity implements ApiResponseListener, PaymentOrderCallback, PaymentResultWithDataListener, PaymentModesCallback {

    public EditText amountInput;
    public Button payButton;
    public TextView limitText;

    public String fundRequestLock = "";
    public String savedAmount = "";

    public Integer requestType = 0;
    /**
     * Tags for the request whose reply onResult(String, boolean) is handling; they are compared by
     * value with compareTo.
     */
    public final Integer typeFetchLock = 7;
    public final Integer typeAddMoney = 1;

    /**
     * Server-side payment id from the order callback; empty until then, and sent as is by
     * verifyPayment.
     */
    public String paymentId = "";
    /**
     * From the isDMT intent extra; when true the verify request adds fund_request_type "2".
     */
    public Boolean isDmt = false;

    @Override

    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_p_g);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Preloads Razorpay Checkout resources ahead of the first checkout.
        Checkout.preload(getApplicationContext());

        amountInput = findViewById(R.id.txtUPIAmount);
        payButton = findViewById(R.id.btnPayAmount);
        limitText = findViewById(R.id.text1);
        TextView saveAmount = findViewById(R.id.text2);
        LinearLayout saveAmountLayout = findViewById(R.id.maxLimitLayout);
        // The max-limit row stays hidden on this screen.
        saveAmountLayout.setVisibility(View.GONE);

        requestType = typeFetchLock;
        HashMap<String, String> params = new HashMap<>();
        new ApiCall(AddMoneyPG.this, this, ApiUrls.FUND_REQUEST_LOCK, params, this, true).send();

        ViewUtils.applyClickEffect(payButton);

        // Read after the fetch is sent; isDmt is needed only later, by verifyPayment.
        Intent intent = getIntent();
        if(intent.hasExtra("isDMT")) {
            isDmt = intent.getBooleanExtra("isDMT", false);
        }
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

        Double savedAmountINR;
        try {
            savedAmountINR = Double.parseDouble(savedAmount);
        } catch (Exception e) {
            savedAmountINR = 0.0;
        }

        Boolean isValid;

        // Empty, non-numeric, zero and negative input all fail here, since parse failures become
        // 0.0; a lock that is still empty counts as 0.
        if (amountINR.compareTo(0.0) <= 0) {
            isValid = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        }
        else if (amountINR.compareTo(fundRequestLockINR) < 0) {
            isValid = false;
            amountInput.setError(getResources().getString(R.string.inst_1, fundRequestLock));
            amountInput.requestFocus();
        } else {
            isValid = true;
        }

        if (isValid) {
            HashMap<String, String> params = new HashMap<>();
            // The amount and the encoded transaction type start an order; this activity is passed
            // as the listener.
            InputUtils.putText(amountInput, params, "amount");
            params.put("txn_type", AppUtils.encode(Defaults.TXN_TYPE.toString()));

            ResponseHandler responseHandler = new ResponseHandler(AddMoneyPG.this, AddMoneyPG.this, ApiUrls.ADD_MONEY_INITIATE, params, this, true, 4);
            responseHandler.execute();
        }
    }

    @Override
    public final void onResult(String orderId, String paymentId) {
        // Kept for verifyPayment, which runs after checkout and needs it in the verify request.
        this.paymentId = paymentId;

        PaymentModesRequest paymentStatusUpdate = new PaymentModesRequest(AddMoneyPG.this, AddMoneyPG.this, ApiUrls.ADD_MONEY_UPDATE, new HashMap<>(), this, true, orderId, 2);
        paymentStatusUpdate.send();

    }

    @Override
    public void onPaymentSuccess(String razorpayPaymentID, PaymentData paymentData) {
        try {
            verifyPayment(paymentData.getOrderId(), paymentData.getPaymentId(), paymentData.getSignature());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPaymentError(int errorCode, String s, PaymentData paymentData) {
        // Known codes append a specific reason to the prefix; any other code leaves just the error
        // string and ": ".
        String errorMessage = getResources().getString(R.string.error) + ": ";

        if (errorCode == Checkout.NETWORK_ERROR) {
            errorMessage = InputUtils.newBuilder(errorMessage).append(getResources().getString(R.string.network_error)).toString();
        } else if (errorCode == Checkout.INVALID_OPTIONS) {
            errorMessage = InputUtils.newBuilder(errorMessage).append(getResources().getString(R.string.invalid_options)).toString();
        } else if (errorCode == Checkout.PAYMENT_CANCELED) {
            errorMessage = InputUtils.newBuilder(errorMessage).append(getResources().getString(R.string.payment_cancelled)).toString();
        } else if (errorCode == Checkout.TLS_ERROR) {
            errorMessage = InputUtils.newBuilder(errorMessage).append(getResources().getString(R.string.tls_error)).toString();
        }

        Integer resultType = ResultCodes.ERROR;
        AppUtils.showMessage(AddMoneyPG.this, errorMessage);
    }

    public final void verifyPayment(String razorpayOrderID, String razorpayPaymentID, String razorpaySignature) {
        // Must be set before sending so the reply goes to the add-money branch of onResult.
        requestType = typeAddMoney;
        HashMap<String, String> params = new HashMap<>();
        // The amount is read again from the field, so it is whatever the field holds at verify
        // time.
        params.put("amount", AppUtils.encode(amountInput.getText().toString().trim()));
        params.put("razorpay_order_id", AppUtils.encode(razorpayOrderID));
        params.put("razorpay_payment_id", AppUtils.encode(razorpayPaymentID));
        params.put("razorpay_signature", AppUtils.encode(razorpaySignature));
        params.put("payment_id", AppUtils.encode(paymentId));
        if (isDmt) {
            params.put("fund_request_type", AppUtils.encode("2"));
        }
        new ApiCall(AddMoneyPG.this, AddMoneyPG.this, ApiUrls.ADD_MONEY_VERIFY, params, this, true).send();
    }

    @Override
    public final void onFlagsChanged(Boolean netBanking, Boolean debitCard, Boolean upi, Boolean wallet, String orderId, Boolean creditCard) {
        BigDecimal rupees;
        try {
            rupees = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            rupees = BigDecimal.ZERO;
        }
        // amount in the smallest currency unit
        BigDecimal paisePerRupee = new BigDecimal(100);
        // Razorpay takes the amount in paise: "12.5" times 100 is 1250.0, which stripTrailingZeros
        // and toPlainString render as "1250"; unparsable input becomes "0". Fractions of a paisa
        // survive, so "1.005" gives "100.5".
        String amount = rupees.multiply(paisePerRupee).stripTrailingZeros().toPlainString();

        new CheckoutSession(AddMoneyPG.this, AddMoneyPG.this, amount, orderId, netBanking, debitCard, upi, wallet).open();

    }

    @Override
    public final void onResult(String result, boolean isError) {
        if(requestType.compareTo(typeFetchLock) == 0) {
            try {
                JSONObject object = new JSONObject(result);
                try {
                    // stripTrailingZeros then toPlainString turns "500.00" into "500"; a missing
                    // or non-numeric value falls back to "0".
                    fundRequestLock = new BigDecimal(object.getString("fund_request_lock")).stripTrailingZeros().toPlainString();
                } catch (Exception e) {
                    fundRequestLock = BigDecimal.ZERO.stripTrailingZeros().toPlainString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // If the reply is not JSON at all, the lock keeps its earlier value, empty at first,
            // and the label still updates.
            limitText.setText(getResources().getString(R.string.inst_1, fundRequestLock));
        } else if (requestType.compareTo(typeAddMoney) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                // Status "1" closes the screen with RESULT_OK; any other status shows the server
                // message and leaves the screen open for another try.
                if (status.equals("1")) {
                    Integer resultType = ResultCodes.SUCCESS;
                    AppUtils.showMessage(AddMoneyPG.this, getResources().getString(R.string.amount_added_successfully));
                    setResult(RESULT_OK);
                    finish();
                } else {
                    String message = jsonObject.getString("message");
                    Integer resultType = ResultCodes.ERROR;
                    AppUtils.showMessage(AddMoneyPG.this, message);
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
