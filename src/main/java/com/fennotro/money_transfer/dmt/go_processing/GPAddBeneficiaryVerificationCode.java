/*
 * Verifies the OTP sent while adding a beneficiary, for the mobile number and transaction id
 * received as extras. Digits reach the OtpView through an in-app keyboard, and filling six digits
 * or pressing the keyboard's submit both run verifyOtp, which posts the code. A 60-second
 * countdown hides the resend link until it runs out; a resend posts the current transaction id
 * and, on success, takes the new id and restarts the countdown. Both requests reply to the same
 * onResult, so currentState is set before each send to mark which reply is expected, and a
 * verified code finishes with RESULT_OK.
 */
package com.fennotro.money_transfer.dmt.go_processing;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.core.ResponseCode;
import app.core.SimpleListener;

import com.mukesh.OtpView;
import com.fennotro.shreerecharge.R;
import com.fennotro.views.InAppKeyboard;

import java.util.HashMap;

import org.json.JSONObject;
import app.core.ApiCall;
import app.util.InputUtils;
import com.mukesh.OnOtpCompletionListener;


public class GPAddBeneficiaryVerificationCode extends AppCompatActivity implements SimpleListener, ApiResponseListener {

    public OtpView otpView;
    public InAppKeyboard keyboard;
    public TextView messageView, resendCodeView, counterView;
    public LinearLayout resendLayout;

    public String mobileNumber, transactionId;
    /**
     * Countdown length in milliseconds; 60000 gives the 60 seconds shown in counterView.
     */
    public Long timeoutMillis = 60000L;

    private CountDownTimer resendTimer;

    public enum TimerStatus {
        STARTED,
        STOPPED
    }

    // currentState tells which request the next response belongs to
    public Integer currentState = 0, verifyState = 1, resendState = 2;
    /**
     * Set from the isDeleteView extra and defaults to false, as when GPAddBeneficiary opens this
     * screen without it. It only decides which activity class the success intent names; both cases
     * return RESULT_OK.
     */
    public Boolean isDeleteView = false;
    public final static int ZERO = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g_p_add_beneficiary_verification_code);

        otpView = findViewById(R.id.otp_view);
        keyboard = findViewById(R.id.keyboard);
        messageView = findViewById(R.id.tvMessage);
        resendCodeView = findViewById(R.id.tvResendCode);
        counterView = findViewById(R.id.tvCounter);
        resendLayout = findViewById(R.id.resend_layout);

        // Touches on the OTP boxes are consumed and hand focus to the in-app keyboard instead.
        otpView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                keyboard.requestFocus();

                return true;
            }
        });

        // The keyboard types through an input connection made from the OtpView, so its key presses
        // edit the OTP text, and its submit action calls onComplete.
        InputConnection inputConnection = otpView.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(inputConnection);
        keyboard.setSubmitListener(this);

        // Getting Intent Data
        Intent intent = getIntent();

        // Both extras are required; if either is missing, the ids stay null and the message line
        // is left unset.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("TransactionID")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            transactionId = intent.getStringExtra("TransactionID");

            messageView.setText(getResources().getString(R.string.verification_code_msg) + " " + mobileNumber);

            if (intent.hasExtra("isDeleteView")) {
                isDeleteView = intent.getBooleanExtra("isDeleteView", false);
            }
        }

        // Filling the last box starts verification by itself, alongside the keyboard's submit.
        otpView.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
                verifyOtp();
            }
        });

        startResendTimer();
    }

    public void startResendTimer() {
        resendCodeView.setVisibility(View.GONE);
        resendLayout.setVisibility(View.VISIBLE);
        // The first value matches timeoutMillis / 1000. Ticks then show whole seconds by integer
        // division, so 59,400 ms left shows as 59.
        counterView.setText("60");

        resendTimer = new CountDownTimer(timeoutMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                counterView.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // On expiry the counter resets to 60 for the next run, and the countdown row is
                // swapped for the resend link.
                counterView.setText(String.valueOf(timeoutMillis / 1000));
                resendLayout.setVisibility(View.GONE);

                resendCodeView.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its callbacks do not update the views of a destroyed activity.
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onResult(String result, boolean isError) {
        if (!isError) {
            // Replies are routed by the last request sent; while currentState is still 0, no
            // branch matches and the reply is ignored. Error results and statuses not listed here
            // are ignored too.
            if (currentState.equals(verifyState)) {
                try {
                    JSONObject jObject = new JSONObject(result);
                    String status = jObject.getString("status");
                    String message = jObject.getString("message");
                    if (status.equals(ResponseCode.VERIFIED.toString())) {
                        String remarks = jObject.getString("remarks");
                        AppUtils.showToast(GPAddBeneficiaryVerificationCode.this, remarks);

                        // GPAddBeneficiary checks only the request code and RESULT_OK, so the
                        // class chosen by isDeleteView matters only to callers that read the
                        // intent.
                        setResult(RESULT_OK, isDeleteView ? new Intent(GPAddBeneficiaryVerificationCode.this, GPBeneficiaries.class) : new Intent(GPAddBeneficiaryVerificationCode.this, GPAddBeneficiary.class));
                        finish();
                    } else if (status.equals(ResponseCode.INVALID_OTP.toString())) {
                        // A wrong code clears the boxes so the user can enter it again.
                        otpView.setText("");
                        AppUtils.showToast(GPAddBeneficiaryVerificationCode.this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (currentState.equals(resendState)) {
                try {
                    JSONObject jObject = new JSONObject(result);
                    String status = jObject.getString("status");
                    String message = jObject.getString("message");
                    if (status.equals(ResponseCode.RESENT.toString())) {
                        // The resent OTP belongs to a new transaction id, which later verify and
                        // resend calls send in place of the old one.
                        transactionId = jObject.getString("trans_id");
                        String remarks = jObject.getString("remarks");
                        AppUtils.showToast(GPAddBeneficiaryVerificationCode.this, remarks);

                        startResendTimer();
                    } else if (status.equals(ResponseCode.RESEND_FAILED.toString())) {
                        AppUtils.showToast(GPAddBeneficiaryVerificationCode.this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
    }

    public void onResendCodeClick(View v) {
        // Set before sending so the reply is read as a resend result.
        currentState = resendState;

        HashMap<String, String> postData = new HashMap<>();
        postData.put("mobile_number", AppUtils.encode(mobileNumber));
        postData.put("trans_id", AppUtils.encode(transactionId));
        new ApiCall(GPAddBeneficiaryVerificationCode.this, GPAddBeneficiaryVerificationCode.this, ApiUrls.RESEND_OTP, postData, GPAddBeneficiaryVerificationCode.this, Boolean.TRUE).send();
    }

    @Override
    public void onComplete() {
        verifyOtp();
    }

    public void verifyOtp() {
        Boolean cancel = false;

        // Needs a non-blank value of exactly six characters; a five-digit entry, for example,
        // shows the invalid-OTP toast and sends nothing.
        if (otpView.getText().toString().trim().equals("") || InputUtils.getTextLength(otpView) != 6) {
            AppUtils.showToast(GPAddBeneficiaryVerificationCode.this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
            cancel = true;
        }

        if (!cancel) {
            // Marks the next reply as a verify result before the request goes out.
            currentState = verifyState;

            HashMap<String, String> postData = new HashMap<>();
            postData.put("trans_id", AppUtils.encode(transactionId));
            postData.put("otp", AppUtils.encode(otpView.getText().toString().trim()));
            postData.put("mobile_number", AppUtils.encode(mobileNumber));
            new ApiCall(GPAddBeneficiaryVerificationCode.this, GPAddBeneficiaryVerificationCode.this, ApiUrls.VERIFY_BENEFICIARY_OTP, postData, GPAddBeneficiaryVerificationCode.this, Boolean.TRUE).send();
        }
    }
}
