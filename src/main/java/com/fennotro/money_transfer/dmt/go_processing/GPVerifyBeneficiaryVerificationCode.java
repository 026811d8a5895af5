/*
 * Confirms a beneficiary check with a six-digit code and hands the server's nested response back
 * to the screen that started it. An in-app keyboard fills the code field. A complete code or the
 * keyboard's submit calls verifyOtp, which posts the code with the transaction id and mobile
 * number from the starting intent. A countdown hides the resend link until it ends, and a
 * successful resend replaces the transaction id and restarts the countdown. onResult parses each
 * reply by currentAction, which is set just before every request.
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

public class GPVerifyBeneficiaryVerificationCode extends AppCompatActivity implements SimpleListener, ApiResponseListener {

    public OtpView otpView;
    public InAppKeyboard keyboard;
    public TextView messageView, resendCodeView, counterView;
    public LinearLayout resendLayout;
    public Long timeoutMillis = 60000L;
    public String mobileNumber, transactionId;
    /**
     * Set before each request so onResult knows whether the reply is for verify or resend.
     */
    public Integer currentAction = 0, verifyAction = 1, resendAction = 2;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g_p_verify_beneficiary_verification_code);

        otpView = findViewById(R.id.otp_view);
        keyboard = findViewById(R.id.keyboard);
        messageView = findViewById(R.id.tvMessage);
        resendCodeView = findViewById(R.id.tvResendCode);
        counterView = findViewById(R.id.tvCounter);
        resendLayout = findViewById(R.id.resend_layout);

        // Reattaches the keyboard to the code field on every touch; returning false keeps the
        // field's own touch handling.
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

        // Without both extras the number and id stay null and the message keeps its layout text.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("TransactionID")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            transactionId = intent.getStringExtra("TransactionID");
            messageView.setText(getResources().getString(R.string.verification_code_msg) + " " + mobileNumber);
        }

        // Runs the same check as the keyboard's submit when the code field reports a complete
        // code.
        otpView.setOtpCompletionListener(otp -> verifyOtp());

        startResendTimer();
    }

    @Override
    public final void onComplete() {
        verifyOtp();
    }

    public enum TimerStatus {
        STARTED,
        STOPPED,
    }

    private TimerStatus timerStatus = TimerStatus.STOPPED;
    private CountDownTimer countDownTimer;

    @Override
    protected void onDestroy() {
        // Cancelling here stops tick and finish callbacks after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    public final void startResendTimer() {
        resendCodeView.setVisibility(View.GONE);
        timerStatus = TimerStatus.STARTED;
        resendLayout.setVisibility(View.VISIBLE);
        counterView.setText("60");

        // Cancels any running countdown first, so after a resend only the new timer updates the
        // counter.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(timeoutMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds, floored: 12700 ms left shows 12.
                counterView.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // When time runs out the counter resets to 60 and the resend link is shown.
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

        // Anything but exactly six characters, including an empty field, shows a message and sends
        // nothing.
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
            new ApiCall(this, this, ApiUrls.VERIFY_BENEFICIARY_OTP, params, this, true).send();
        }
    }

    /**
     * Posts the mobile number and current transaction id; onResult stores the new id from the
     * reply.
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
        // Error results are ignored; parse failures, such as a missing key, are printed and leave
        // the screen as it is.
        if (!error) {
            try {
                if (currentAction.compareTo(verifyAction) == 0) {
                    JSONObject object = new JSONObject(result);
                    String status = object.getString("status"), message = object.getString("message");

                    if (status.equals(ResponseCode.SUCCESS.toString())) {
                        // Only the nested response object is returned, as a string in the response
                        // extra, and then the screen closes.
                        JSONObject jsonObject = object.getJSONObject("response");

                        Intent intent = new Intent(this, GPBeneficiaries.class);
                        intent.putExtra("response", jsonObject.toString());
                        setResult(RESULT_OK, intent);
                        finish();

                    } else if (status.equals(ResponseCode.FAILURE.toString())) {
                        // Clears the code and shows the server message so the user can retry.
                        otpView.setText("");
                        AppUtils.showMessage(this, message);
                    }

                } else if (currentAction.compareTo(resendAction) == 0) {

                    JSONObject object = new JSONObject(result);
                    String status = object.getString("status"), message = object.getString("message");

                    if (status.equals(ResponseCode.RESEND_SUCCESS.toString())) {
                        // Replaces the id sent by later verify and resend calls.
                        transactionId = object.getString("trans_id");
                        String remarks = object.getString("remarks");
                        AppUtils.showMessage(this, remarks);
                        // Restarts the countdown, which cancels the previous one first.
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
