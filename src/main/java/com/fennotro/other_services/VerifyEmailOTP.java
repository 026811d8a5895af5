/*
 * Checks a six-digit email code against a value passed in by the previous screen, then moves on to
 * MemberRegistration with the mobile number and email. onCreate reads the extras, starts a
 * 60-second resend countdown and routes the in-app keyboard into the OTP field; finishing the
 * entry and pressing submit both call verifyOtp. Tapping resend asks the server for a new code.
 * onResult then either shows a status message or stores the returned code as the new expected
 * value and restarts the countdown. The comparison is done on the device.
 */
package com.fennotro.other_services;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.AppUtils;
import app.core.ResultCodes;
import app.core.SimpleListener;
import app.core.ViewUtils;

import com.mukesh.OtpView;
import com.fennotro.shreerecharge.R;
import com.fennotro.views.InAppKeyboard;

import java.util.HashMap;
import app.core.ApiUrls;
import app.util.InputUtils;
import com.mukesh.OnOtpCompletionListener;
import app.ui.KeyboardSuppressTouchListener;

public class VerifyEmailOTP extends androidx.appcompat.app.AppCompatActivity implements SimpleListener, ApiResponseListener {

    public InAppKeyboard keyboard;
    public OtpView otpView;
    public LinearLayout resendLayout;
    public TextView resendText, countText;

    /**
     * expectedOtp is the code the input is compared with; a resend that returns a new code
     * replaces it.
     */
    public String mobileNumber = "", expectedOtp = "", emailId = "";

    public enum TimerStatus {STARTED, STOPPED}

    /**
     * Countdown length in milliseconds; 60000 gives the 60 seconds shown.
     */
    public Long timerMillis = 60000L;

    private CountDownTimer countDownTimer;

    public VerifyEmailOTP() {
        TimerStatus timerStatus = TimerStatus.STOPPED;
    }

    public final void startTimer() {
        resendText.setVisibility(View.GONE);
        TimerStatus timerStatus = TimerStatus.STARTED;
        resendLayout.setVisibility(View.VISIBLE);
        // Ticks every second, and onTick shows the whole seconds left, so 45300 ms remaining shows
        // "45". When the countdown ends, the resend link replaces the countdown row.
        countDownTimer = new CountDownTimer(timerMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                countText.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                countText.setText(String.valueOf(timerMillis / 1000));
                countText.setText("60");
                TimerStatus timerStatus = TimerStatus.STOPPED;
                resendLayout.setVisibility(View.GONE);
                resendText.setVisibility(View.VISIBLE);
            }
        }.start();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_email_o_t_p);

        keyboard = findViewById(R.id.keyboard);
        otpView = findViewById(R.id.otp_view);
        resendLayout = findViewById(R.id.resend_layout);
        resendText = findViewById(R.id.tvResendOTP);
        countText = findViewById(R.id.count);

        Intent intent = getIntent();
        // All three extras must be present; if any is missing, none are read and the fields keep
        // their initial values.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("OTP") && intent.hasExtra("EmailID")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            expectedOtp = intent.getStringExtra("OTP");
            emailId = intent.getStringExtra("EmailID");
        }

        countText.setText("60");
        // This has to run after the views above are bound, because startTimer changes their
        // visibility.
        startTimer();

        ViewUtils.applyClickEffect(resendText);

        otpView.setOnTouchListener(new KeyboardSuppressTouchListener());
        // The OTP field's input connection is handed to the in-app keyboard so its keys type into
        // the field, and its submit key calls onComplete on this activity.
        InputConnection inputConnection = otpView.onCreateInputConnection(new EditorInfo());

        keyboard.setInputConnection(inputConnection);
        keyboard.setSubmitListener(this);

        otpView.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
                verifyOtp();
            }
        });
    }

    public final void verifyOtp() {
        Boolean isValid = true;
        // Input is rejected before any comparison when the trimmed text is empty or its length is
        // not 6.
        if (otpView.getText().toString().trim().equals("") || InputUtils.getTextLength(otpView) != 6) {
            isValid = false;
            Integer errorCode = ResultCodes.ERROR;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        }

        if (isValid) {
            // A wrong code marks the field with an error and keeps the user on this screen to
            // retry.
            if (!otpView.getText().toString().trim().equals(expectedOtp)) {
                otpView.setError(getResources().getString(R.string.please_enter_valid_otp));
                otpView.requestFocus();
            } else {
                Intent intent = new Intent(this, MemberRegistration.class);
                intent.putExtra("MobileNumber", mobileNumber);
                intent.putExtra("EmailID", emailId);
                startActivity(intent);
                // Once the code matches, finishing removes this screen from the back stack.
                finish();
            }
        }
    }

    @Override
    public void onComplete() {
        verifyOtp();
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            // Cancelling keeps the countdown from updating views after the activity is destroyed.
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    public void onResendCodeClick(View v) {
        HashMap<String, String> params = new HashMap<>();
        // The email is passed through AppUtils.encode before it is sent as the email parameter.
        params.put("email", AppUtils.encode(emailId));
        ApiCall apiCall = new ApiCall(this, this, ApiUrls.RESEND_EMAIL_OTP, params, this, true);
        apiCall.send();
    }

    @Override
    public void onResult(String result, boolean isError) {
        if (!isError) {
            // Replies "0" to "3" are status codes, and each one maps to a toast; any other reply
            // is taken as the new code.
            if (result.equals("0")) {
                Integer warningCode = ResultCodes.WARNING;
                AppUtils.showToast(this, getResources().getString(R.string.regenerate_otp));
            } else if (result.equals("1")) {
                Integer errorCode = ResultCodes.ERROR;
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_email_id));
            } else if (result.equals("2")) {
                Integer errorCode = ResultCodes.ERROR;
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_email_id));
            } else if (result.equals("3")) {
                Integer warningCode = ResultCodes.WARNING;
                AppUtils.showToast(this, getResources().getString(R.string.company_email_id_not_found));
            } else {
                expectedOtp = result;
                startTimer();
            }
        }
    }
}
