/*
 * Collects a six-digit code for a money transfer and posts it with the transaction id, mobile
 * number and request string taken from the starting intent. An in-app keyboard types into the code
 * field. Either a complete code or the keyboard's submit calls verifyOtp. A countdown hides the
 * resend link until it runs out, and a successful resend replaces the stored transaction id. Both
 * requests answer through onResult, which uses currentAction to tell which reply it holds. On
 * success the whole reply goes back as the activity result.
 */
package com.fennotro.money_transfer.dmt.go_processing;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.AppUtils;
import app.core.ResponseCode;
import app.core.SimpleListener;

import com.mukesh.OtpView;
import com.fennotro.shreerecharge.R;
import com.fennotro.views.InAppKeyboard;

import java.util.HashMap;

import org.json.JSONObject;
import app.core.ApiUrls;
import app.util.InputUtils;

public class GPTransferVerificationCode extends AppCompatActivity implements SimpleListener, ApiResponseListener {

    public OtpView otpView;
    public InAppKeyboard keyboard;
    public TextView messageView, resendCodeView, counterView;
    public LinearLayout resendLayout;
    /**
     * Length of the resend countdown; 60000 ms at one tick per second counts down from 60.
     */
    public Long timeoutMillis = 60000L;
    public String mobileNumber, transactionId;
    /**
     * currentAction records the last request sent so onResult can pick how to parse the reply; it
     * must be set before each ApiCall is sent.
     */
    public Integer currentAction = 0, verifyAction = 1, resendAction = 2;

    /**
     * Stays empty unless the intent carries all three extras checked in onCreate; it is posted as
     * the request parameter on verify.
     */
    public String request = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g_p_transfer_verification_code);

        otpView = findViewById(R.id.otp_view);
        keyboard = findViewById(R.id.keyboard);
        messageView = findViewById(R.id.tvMessage);
        resendCodeView = findViewById(R.id.tvResendCode);
        counterView = findViewById(R.id.tvCounter);
        resendLayout = findViewById(R.id.resend_layout);

        // Rebinding on each touch points the keyboard at the code field again; returning false
        // leaves the touch to the field's own handling.
        otpView.setOnTouchListener((v, event) -> {
            InputConnection ic = otpView.onCreateInputConnection(new EditorInfo());
            keyboard.setInputConnection(ic);
            keyboard.setSubmitListener(this);
            return false;
        });

        InputConnection ic = otpView.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(ic);
        keyboard.setSubmitListener(this);

        Intent intent = getIntent();
        // Without all three extras the number and id stay null, request stays empty, and the
        // message keeps its layout text.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("TransactionID") && intent.hasExtra("Request")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            transactionId = intent.getStringExtra("TransactionID");

            messageView.setText(getResources().getString(R.string.verification_code_msg) + " " + mobileNumber);
            request = intent.getStringExtra("Request");
        }

        otpView.setOtpCompletionListener(otp -> verifyOtp());

        startResendTimer();
    }

    @Override
    public final void onComplete() {
        verifyOtp();
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    public enum TimerStatus {
        STARTED,
        STOPPED,
    }

    private TimerStatus timerStatus = TimerStatus.STOPPED;
    private CountDownTimer countDownTimer;

    public final void startResendTimer() {
        resendCodeView.setVisibility(View.GONE);
        timerStatus = TimerStatus.STARTED;
        resendLayout.setVisibility(View.VISIBLE);
        counterView.setText("60");

        // Ticks every second; integer division floors the seconds, so 59400 ms left shows 59.
        countDownTimer = new CountDownTimer(timeoutMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                counterView.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // Resets the counter to the full 60 seconds and swaps the countdown for the resend
                // link.
                counterView.setText(String.valueOf(timeoutMillis / 1000));
                timerStatus = TimerStatus.STOPPED;
                resendLayout.setVisibility(View.GONE);
                resendCodeView.setVisibility(View.VISIBLE);
            }
        };
        countDownTimer.start();
    }

    public final void verifyOtp() {
        Boolean isValid = true;

        // Rejects an empty field or any length other than six, such as 12345, shows a message and
        // returns focus to the field without sending a request.
        if (otpView.getText().toString().trim().equals("") || InputUtils.getTextLength(otpView) != 6) {
            isValid = false;
            AppUtils.showMessage(this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        }

        if (isValid) {
            currentAction = verifyAction;
            HashMap<String, String> params = new HashMap<>();
            params.put("trans_id", AppUtils.encode(transactionId));
            params.put("otp", AppUtils.encode(otpView.getText().toString().trim()));
            params.put("mobile_number", AppUtils.encode(mobileNumber));
            params.put("request", AppUtils.encode(request));

            new ApiCall(this, this, ApiUrls.VERIFY_TRANSFER_OTP, params, this, true).send();
        }
    }

    /**
     * Sends no code, only the mobile number and current transaction id; a successful reply carries
     * a new transaction id.
     */
    public void onResendCodeClick(View view) {
        currentAction = resendAction;
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile_number", AppUtils.encode(mobileNumber));
        params.put("trans_id", AppUtils.encode(transactionId));
        new ApiCall(this, this, ApiUrls.RESEND_OTP, params, this, true).send();
    }

    @Override
    public final void onResult(String result, boolean error) {
        // Error results are dropped with no message; parse failures below, such as a missing key,
        // are printed and swallowed, leaving the screen unchanged.
        if (!error) {
            try {
                if (currentAction.compareTo(verifyAction) == 0) {
                    JSONObject object = new JSONObject(result);
                    String status = object.getString("status"), message = object.getString("message");

                    // Returns the full reply as the Response extra and closes, so the starting
                    // activity reads the outcome from its result.
                    if (status.equals(ResponseCode.SUCCESS.toString())) {
                        Intent intent = new Intent(this, GPMoneyTransfer.class);
                        intent.putExtra("Response", object.toString());
                        setResult(RESULT_OK, intent);
                        finish();
                    } else if (status.equals(ResponseCode.FAILURE.toString())) {
                        // Clears the field so all six digits must be typed again.
                        otpView.setText("");
                        AppUtils.showMessage(this, message);
                    }

                } else if (currentAction.compareTo(resendAction) == 0) {

                    JSONObject object = new JSONObject(result);
                    String status = object.getString("status"), message = object.getString("message");

                    if (status.equals(ResponseCode.RESEND_SUCCESS.toString())) {
                        // Later verify and resend calls send this new id.
                        transactionId = object.getString("trans_id");
                        String remarks = object.getString("remarks");
                        AppUtils.showMessage(this, remarks);
                        startResendTimer();
                    } else if (status.equals(ResponseCode.RESEND_FAILURE.toString())) {
                        AppUtils.showMessage(this, message);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
