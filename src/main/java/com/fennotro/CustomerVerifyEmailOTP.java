/*
 * Checks a six-digit email OTP against the code passed in by the launching screen, with input
 * typed on an on-screen InAppKeyboard. onCreate reads the mobile number, expected OTP, email and
 * referral code, starts a 60-second countdown and connects the keyboard to the OtpView's input
 * connection. Completing the code or pressing submit both lead to verifyOtp, which on a match
 * opens Registration with the mobile number, email and referral code, then closes. When the
 * countdown ends the resend link appears. A resend posts the email, and any reply that is not one
 * of the known error codes replaces the expected OTP and restarts the countdown.
 */
package com.fennotro;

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

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.SimpleListener;
import app.core.ViewUtils;

import com.mukesh.OtpView;
import com.fennotro.shreerecharge.R;
import com.fennotro.views.InAppKeyboard;


import java.util.HashMap;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.InputUtils;
import com.mukesh.OnOtpCompletionListener;

public class CustomerVerifyEmailOTP extends AppCompatActivity implements SimpleListener, ApiResponseListener {

    public InAppKeyboard keyboard;
    public OtpView otpView;
    public LinearLayout resendLayout;
    public TextView resendText,countdownText;
    /**
     * expectedOtp is compared locally in verifyOtp. It starts from the OTP extra and is replaced
     * by each resend reply that is not an error code.
     */
    public String mobileNumber = "", expectedOtp = "", emailId = "";
    /**
     * Countdown length in milliseconds; 60000 gives the 60 seconds shown at the start.
     */
    public Long timeoutMillis = 60000L;
    public enum TimerStatus {
        STARTED,
        STOPPED
    }
    /**
     * Set to STARTED by startResendTimer and back to STOPPED in its onFinish.
     */
    TimerStatus timerStatus = TimerStatus.STOPPED;
    private CountDownTimer resendTimer;
    public String referCode = "";
    public static final int DEFAULT_INDEX = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_verify_email_o_t_p);

        keyboard = findViewById(R.id.keyboard);
        otpView = findViewById(R.id.otp_view);
        resendLayout = findViewById(R.id.resend_layout);
        resendText = findViewById(R.id.tvResendOTP);
        countdownText = findViewById(R.id.count);

        Intent intent = getIntent();
        // All four extras must be present; if any one is missing, all four fields keep their empty
        // defaults.
        if(intent.hasExtra("MobileNumber") && intent.hasExtra("OTP") && intent.hasExtra("EmailID") && intent.hasExtra("ReferCode")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            expectedOtp = intent.getStringExtra("OTP");
            emailId = intent.getStringExtra("EmailID");
            referCode = intent.getStringExtra("ReferCode");
        }

        countdownText.setText("60");
        startResendTimer();

        ViewUtils.applyClickEffect(resendText);

        // Consumes every touch, so the OtpView itself never reacts to taps and digits arrive only
        // through the keyboard.
        otpView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        // The keyboard writes its digits into the OtpView through this connection.
        InputConnection ic = otpView.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(ic);

        keyboard.setSubmitListener(this);
        otpView.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
                verifyOtp();
            }
        });
    }

    public void onResendCodeClick(View view) {
        HashMap<String, String> params = new HashMap<>();
        // The email is passed through AppUtils.encode before it is sent.
        params.put("email", AppUtils.encode(emailId));
        ApiCall apiCall = new ApiCall(CustomerVerifyEmailOTP.this, CustomerVerifyEmailOTP.this, ApiUrls.RESEND_EMAIL_OTP, params, CustomerVerifyEmailOTP.this, Boolean.TRUE);
        apiCall.send();
    }

    public final void startResendTimer() {
        resendText.setVisibility(View.GONE);
        timerStatus = TimerStatus.STARTED;
        resendLayout.setVisibility(View.VISIBLE);

        // Ticks once a second and shows the whole seconds left; for example, 42500 ms remaining
        // shows 42 because of integer division.
        resendTimer = new CountDownTimer(timeoutMillis, 1000) {
            @Override
            public void onTick(long timeUntilFinished) {
                countdownText.setText(String.valueOf(timeUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                countdownText.setText(String.valueOf(timeoutMillis / 1000));
                countdownText.setText("60");
                timerStatus = TimerStatus.STOPPED;
                resendLayout.setVisibility(View.GONE);
                resendText.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops later ticks from updating the views of a destroyed activity.
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public final void onResult(String result, boolean isConnectionError) {
        if (!isConnectionError) {
            if (result.equals("0")) {
                AppUtils.showToast(this, getResources().getString(R.string.regenerate_otp));
            } else if (result.equals("1")) {
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_email_id));
            } else if (result.equals("2")) {
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_email_id));
            } else if (result.equals("3")) {
                AppUtils.showToast(this, getResources().getString(R.string.company_email_id_not_found));
            } else {
                expectedOtp = result;
                startResendTimer();
            }
        }
    }

    @Override
    public final void onComplete() {
        verifyOtp();
    }

    public final void verifyOtp() {
        boolean isValid;
        // The code must be exactly six characters before it is compared; for example, five digits
        // shows the invalid-OTP toast.
        if (otpView.getText().toString().trim().equals("") || InputUtils.getTextLength(otpView) != 6) {
            isValid = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        } else {
            isValid = true;
        }

        if (isValid) {
            // On a match this screen is finished after Registration starts, so Back does not
            // return here.
            if (otpView.getText().toString().trim().equals(expectedOtp)) {
                Intent intent = new Intent(CustomerVerifyEmailOTP.this, Registration.class);
                intent.putExtra("MobileNumber", mobileNumber);
                intent.putExtra("EmailID", emailId);
                intent.putExtra("ReferCode", referCode);
                startActivity(intent);
                finish();
            } else {
                otpView.setError(getResources().getString(R.string.please_enter_valid_otp));
                otpView.requestFocus();
            }
        }
    }
}
