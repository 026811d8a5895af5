/*
 * Checks a six-digit mobile code against the OTP passed in by the previous screen and, on a match,
 * opens EmailVerification with the mobile number. A 20-second countdown hides the resend link
 * until it runs out. The resend request's reply either shows a toast or becomes the new expected
 * code and restarts the countdown. The in-app keyboard types into the OTP field, and both
 * completing the six digits and pressing submit call verifyOtp.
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

public class VerifyMobileOTP extends androidx.appcompat.app.AppCompatActivity implements SimpleListener, ApiResponseListener {

    public InAppKeyboard keyboard;
    public OtpView otpView;
    public LinearLayout resendLayout;
    public TextView resendText, countText;

    public String mobileNumber = "", expectedOtp = "";

    public enum TimerStatus {STARTED, STOPPED}

    /**
     * 20000 ms gives the 20-second countdown shown in countText.
     */
    public Long timerMillis = 20000L;

    private CountDownTimer countDownTimer;

    public VerifyMobileOTP() {
        TimerStatus timerStatus = TimerStatus.STOPPED;
    }

    public final void startTimer() {
        resendText.setVisibility(View.GONE);
        TimerStatus timerStatus = TimerStatus.STARTED;
        resendLayout.setVisibility(View.VISIBLE);
        countDownTimer = new CountDownTimer(timerMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left, truncated, so 12700 ms remaining shows "12".
                countText.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                countText.setText(String.valueOf(timerMillis / 1000));
                countText.setText("20");
                TimerStatus timerStatus = TimerStatus.STOPPED;
                resendLayout.setVisibility(View.GONE);
                // Once time runs out, the countdown row is hidden and the resend link is shown, so
                // a resend can only be requested after the wait.
                resendText.setVisibility(View.VISIBLE);
            }
        }.start();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_mobile_o_t_p);

        keyboard = findViewById(R.id.keyboard);
        otpView = findViewById(R.id.otp_view);
        resendLayout = findViewById(R.id.resend_layout);
        resendText = findViewById(R.id.tvResendOTP);
        countText = findViewById(R.id.count);

        Intent intent = getIntent();
        // Both extras must be present; otherwise neither is read, and the fields keep their
        // initial values.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("OTP")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            expectedOtp = intent.getStringExtra("OTP");
        }

        countText.setText("20");
        // Started here, after the views are bound, because startTimer changes their visibility.
        startTimer();

        ViewUtils.applyClickEffect(resendText);

        otpView.setOnTouchListener(new KeyboardSuppressTouchListener());
        // The field's input connection goes to the in-app keyboard so its keys edit the OTP, and
        // the keyboard's submit reaches onComplete.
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

    @Override
    public void onComplete() {
        verifyOtp();
    }

    public final void verifyOtp() {
        Boolean isValid = true;
        // Input that is empty or not exactly six characters long is rejected with a toast before
        // any comparison.
        if (otpView.getText().toString().trim().equals("") || InputUtils.getTextLength(otpView) != 6) {
            isValid = false;
            Integer errorCode = ResultCodes.ERROR;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        }

        if (isValid) {
            // The match is a plain string comparison of the trimmed input with expectedOtp; a
            // mismatch flags the field and keeps the user on this screen.
            if (!otpView.getText().toString().trim().equals(expectedOtp)) {
                otpView.setError(getResources().getString(R.string.please_enter_valid_otp));
                otpView.requestFocus();
            } else {
                Intent intent = new Intent(this, EmailVerification.class);
                intent.putExtra("MobileNumber", mobileNumber);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            // Stops the countdown so it does not update views after the activity is destroyed.
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    public void onResendCodeClick(View v) {
        HashMap<String, String> params = new HashMap<>();
        // The mobile number is encoded with AppUtils.encode before it is sent.
        params.put("mobile", AppUtils.encode(mobileNumber));
        ApiCall apiCall = new ApiCall(this, this, ApiUrls.RESEND_MOBILE_OTP, params, this, true);
        apiCall.send();
    }

    @Override
    public void onResult(String result, boolean isError) {
        if (!isError) {
            // A reply of "1" only shows a toast and leaves the expected code unchanged; any other
            // reply is stored as the expected code and restarts the countdown.
            if (result.equals("1")) {
                Integer warningCode = ResultCodes.WARNING;
                AppUtils.showToast(this, getResources().getString(R.string.regenerate_otp));
            } else {
                expectedOtp = result;
                startTimer();
            }
        }
    }
}
