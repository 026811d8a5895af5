/*
 * Adds money to the wallet through the Cashfree payment SDK. The allowed payment modes come from
 * one intent extra or, when none is given, from a payment modes request whose answer arrives in
 * onFlagsChanged; the minimum amount is requested at start. A pay click checks the amount and asks
 * for an order. ResultListener's onResult receives the order identifiers and token and launches
 * CFPaymentService. The SDK outcome comes back in onActivityResult, where a success is sent for
 * verification, and the shared onResult routes each reply by requestType.
 */
package com.fennotro.payment_gateway.cashfree;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.AppUtils;
import app.core.CheckoutResponseHandler;
import app.core.ResultCodes;
import app.core.ViewUtils;

import app.requests.PaymentModesRequest;
import com.fennotro.shreerecharge.R;

import com.cashfree.pg.CFPaymentService;
import app.qrcode.ResultListener;
import app.qrcode2.PaymentModesCallback;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;
import app.core.ApiUrls;
import java.util.Map;

/**
 * Implements three callback interfaces: server replies, order details and payment-mode flags.
 */
public class AddMoneyCashfree extends AppCompatActivity implements ApiResponseListener, ResultListener, PaymentModesCallback {

    public EditText amountInput;
    public Button payButton;
    public TextView balanceText;

    /**
     * All five flags start false in the constructor. The intent can set at most one of them,
     * because its checks form an else-if chain.
     */
    public Boolean upiFlag, creditCardFlag, debitCardFlag, netBankingFlag, walletFlag;
    /**
     * Stays empty until the lock reply arrives. While it is empty, parsing it fails, minimum stays
     * 0.0, and only the positive-amount check applies.
     */
    public String minimumAmount = "";

    public Integer requestType = 0;
    /**
     * requestType is set before each request so the shared onResult knows which reply it is
     * handling.
     */
    public final Integer lockRequestType = 7, addMoneyRequestType = 1, paymentRequestType = 2;

    public AddMoneyCashfree() {
        upiFlag = netBankingFlag = debitCardFlag = upiFlag = walletFlag = creditCardFlag = false;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_cashfree);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        amountInput = findViewById(R.id.txtUPIAmount);
        payButton = findViewById(R.id.btnPayAmount);
        balanceText = findViewById(R.id.text1);
        LinearLayout ccLayout = findViewById(R.id.ccLayout);
        ccLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // The first extra present wins: with both upi and wallet extras, only upi is read and
        // walletFlag stays false.
        if (intent.hasExtra("upi")) {
            upiFlag = intent.getBooleanExtra("upi", false);
        } else if (intent.hasExtra("credit_card")) {
            creditCardFlag = intent.getBooleanExtra("credit_card", false);
        } else if (intent.hasExtra("debit_card")) {
            debitCardFlag = intent.getBooleanExtra("debit_card", false);
        } else if (intent.hasExtra("netbanking")) {
            netBankingFlag = intent.getBooleanExtra("netbanking", false);
        } else if (intent.hasExtra("wallet")) {
            walletFlag = intent.getBooleanExtra("wallet", false);
        } else {
            HashMap<String, String> params = new HashMap<>();
            // The server is asked for the modes only when the intent names none; its answer
            // replaces all five flags through onFlagsChanged.
            new PaymentModesRequest(this, this, ApiUrls.PAYMENT_MODES, params, this, true, "", 2).send();
        }

        // The minimum-amount request is sent in every case, and its reply is handled in the lock
        // branch of onResult.
        requestType = lockRequestType;
        HashMap<String, String> params = new HashMap<>();
        new ApiCall(AddMoneyCashfree.this, AddMoneyCashfree.this, ApiUrls.FUND_REQUEST_LOCK, params, AddMoneyCashfree.this, true).send();

        ViewUtils.applyClickEffect(payButton);
    }

    public void onPayAmountClick(View v) {
        Boolean flag = true;

        // Text that can't be parsed leaves typedAmount at 0.0. For example, "abc" gets the
        // please-enter-amount error, and "50" against a minimum of "100" gets the inst_1 error
        // naming 100.
        Double typedAmount = 0.0, minimum = 0.0;
        String amount = amountInput.getText().toString().trim();
        try {
            typedAmount = Double.parseDouble(amount);
        } catch (Exception ignored) {
        }
        try {
            minimum = Double.parseDouble(minimumAmount);
        } catch (Exception ignored) {
        }
        if (typedAmount.compareTo(0.0) <= 0) {
            flag = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if (typedAmount.compareTo(minimum) < 0) {
            flag = false;
            amountInput.setError(getResources().getString(R.string.inst_1, minimumAmount));
            amountInput.requestFocus();
        }

        if (flag) {
            HashMap<String, String> params = new HashMap<>();
            // The trimmed text is sent, not the parsed number. onResult reads the same field again
            // for orderAmount.
            params.put("amount", AppUtils.encrypt(amountInput.getText().toString().trim()));
            new CheckoutResponseHandler(this, this, ApiUrls.CASHFREE_ORDER, params, this, true, 5).execute();
        }
    }

    @Override
    public final void onResult(String appId, String orderId, String notifyUrl, String paymentToken, String paymentStage) {

        // The order fields are passed as a map to doPayment. The currency is fixed as INR, and the
        // customer fields come from AppUtils.currentUser.
        HashMap<String, String> params = new HashMap<>();
        params.put("appId", appId);
        params.put("orderId", orderId);
        params.put("orderCurrency", "INR");
        params.put("orderAmount", amountInput.getText().toString().trim());
        params.put("orderNote", "Add Money to Wallet");
        params.put("customerName", AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());
        params.put("customerPhone", AppUtils.currentUser.getMobile());
        params.put("customerEmail", AppUtils.currentUser.getEmail());
        params.put("notifyUrl", notifyUrl);

        // Payment Modes
        String paymentMode = "";
        if (creditCardFlag) {
            paymentMode = "cc";
        }
        if (debitCardFlag) {
            if (!paymentMode.equals(""))
                paymentMode += ", ";
            paymentMode += "dc";
        }
        if (netBankingFlag) {
            if (!paymentMode.equals(""))
                paymentMode += ", ";
            paymentMode += "nb";
        }
        if (upiFlag) {
            if (!paymentMode.equals(""))
                paymentMode += ", ";
            paymentMode += "upi";
        }
        if (walletFlag) {
            if (!paymentMode.equals(""))
                paymentMode += ", ";
            paymentMode += "wallet";
        }

        params.put("paymentModes", paymentMode);
        // Launches the SDK payment with the token and stage from the order reply and the theme
        // color from a string resource.
        CFPaymentService launcher = CFPaymentService.getCFPaymentServiceInstance();
        launcher.doPayment(AddMoneyCashfree.this, params, paymentToken, paymentStage, getResources().getString(R.string.theme_color), "#FFFFFF", true);
    }

    @Override
    public final void onFlagsChanged(Boolean netBankingFlag, Boolean debitCardFlag, Boolean upiFlag, Boolean walletFlag, String language, Boolean creditCardFlag) {
        // Overwrites all five flags at once with the values from the payment modes reply.
        AddMoneyCashfree.this.netBankingFlag = netBankingFlag;
        AddMoneyCashfree.this.debitCardFlag = debitCardFlag;
        AddMoneyCashfree.this.upiFlag = upiFlag;
        AddMoneyCashfree.this.walletFlag = walletFlag;
        AddMoneyCashfree.this.creditCardFlag = creditCardFlag;
    }

    @Override
    public final void onResult(String result, boolean isError) {
        // In the lock branch, fund_request_lock "100.00" becomes "100", and a non-numeric value
        // becomes "0". If the reply is not JSON, minimumAmount keeps its previous value and the
        // label is still set from it.
        if (requestType.compareTo(lockRequestType) == 0) {
            try {
                JSONObject mainObj = new JSONObject(result);

                BigDecimal amt;
                try {
                    amt = new BigDecimal(mainObj.getString("fund_request_lock"));
                } catch (Exception e) {
                    amt = BigDecimal.ZERO;
                }
                minimumAmount = amt.stripTrailingZeros().toPlainString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            balanceText.setText(getResources().getString(R.string.inst_1, minimumAmount));
        } else if (requestType.compareTo(addMoneyRequestType) == 0) {
            try {
                JSONObject mainObj = new JSONObject(result);
                String status = mainObj.getString("status");
                String message;
                // On status "1" the caller receives RESULT_OK before the screen closes; any other
                // status shows the server's message and stays open.
                if (status.equals("1")) {
                    Integer successCode = ResultCodes.SUCCESS;
                    message = getResources().getString(R.string.amount_added_successfully);
                    AppUtils.showMessage(this, message);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    message = mainObj.getString("message");
                    Integer failureCode = ResultCodes.ERROR;
                    AppUtils.showMessage(this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestType.compareTo(paymentRequestType) == 0) {
            try {
                JSONObject mainObj = new JSONObject(result);
                String status = mainObj.getString("status");
                String message;
                // A verified payment closes the screen after the success message; this branch sets
                // no result code.
                if (status.equals("1")) {
                    Integer successCode = ResultCodes.SUCCESS;
                    message = getResources().getString(R.string.amount_added_successfully);
                    AppUtils.showMessage(this, message);
                    finish();
                } else {
                    message = mainObj.getString("message");
                    Integer failureCode = ResultCodes.ERROR;
                    AppUtils.showMessage(this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showMessage(this, "Payment completed, but its confirmation could not be read. Please check your wallet balance before paying again.");
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results under request code 9919 are handled; results without data or extras are
        // ignored.
        if (requestCode == 9919) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String status = bundle.getString("txStatus");
                    // The SDK's txStatus is compared case-insensitively against SUCCESS.
                    if (status.equalsIgnoreCase("SUCCESS")) {
                        HashMap<String, String> params = new HashMap<>();
                        // Every extra whose getString value is non-null is copied, encrypted, into
                        // the verification request; extras without a string value return null and
                        // are skipped.
                        for (String key : bundle.keySet()) {
                            if (bundle.getString(key) != null) {
                                params.put(key, AppUtils.encrypt(bundle.getString(key)));
                            }
                        }
                        requestType = paymentRequestType;
                        new ApiCall(this, this, ApiUrls.CASHFREE_VERIFY, params, this, true).send();
                    } else {
                        // A failure shows the SDK's message only when it is non-empty; otherwise
                        // nothing is shown and the screen stays open.
                        String message = bundle.getString("txMsg");
                        if (message != null && !message.equals("")) {
                            Integer failureCode = ResultCodes.ERROR;
                            AppUtils.showMessage(this, message);
                        }
                    }
                }
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
