/*
 * Checks a six-character code requested for the user's e-mail address before finishing login.
 * onCreate requests the code when the mobile number, password and e-mail extras are all present.
 * onResult turns the reply into either an error message or the expected code, and in the second
 * case starts the resend countdown. verifyOtp runs from the in-app keyboard's submit (onComplete)
 * and from the OTP view's completion listener, and compares the typed code with the stored one. On
 * a match it saves the credentials and asks LoginNavigator for a Firebase token.
 */
package com.fennotro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.LoginNavigator;
import app.core.SimpleListener;
import app.core.ViewUtils;

import com.mukesh.OtpView;
import com.fennotro.shreerecharge.R;
import com.fennotro.views.InAppKeyboard;

import java.util.HashMap;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.InputUtils;
import app.ui.KeyboardSuppressTouchListener;

public class VerifyLoginEmailOTP extends AppCompatActivity implements SimpleListener, ApiResponseListener {

    public InAppKeyboard inAppKeyboard;
    public OtpView otpView;

    public LinearLayout resendLayout;
    public TextView resendText, countText;

    /**
     * expectedOtp stays empty until a code reply arrives, so no six-character entry can match
     * before then; email is null when the launching intent lacks the extras.
     */
    public String expectedOtp = "", mobileNumber = "", password = "", email;
    public static final int OTP_LENGTH_MARKER = 0;

    /**
     * 60 * 1000 = 60000 ms, the same 60 seconds that onCreate writes into countText.
     */
    public Long timeoutMillis = (long) 60 * 1000;

    public enum TimerStatus {
        STARTED,
        STOPPED
    }
    TimerStatus timerStatus = TimerStatus.STOPPED;

    public void sendOtpEmail() {
        HashMap<String, String> params = new HashMap<>();
        params.put("email", AppUtils.encode(email));
        ApiCall apiCall = new ApiCall(VerifyLoginEmailOTP.this, VerifyLoginEmailOTP.this, ApiUrls.SEND_LOGIN_EMAIL_OTP, params,
                VerifyLoginEmailOTP.this, true);
        apiCall.send();
    }

    @Override
    public void onResult(String response, boolean error) {
        if (!error) {
            // Replies "0" to "3" are status codes, each mapped to its own message; none of them
            // stores a code or starts the timer.
            if (response.equals("0")) {
                AppUtils.showMessage(VerifyLoginEmailOTP.this, getResources().getString(R.string.regenerate_otp));
            } else if (response.equals("1")) {
                AppUtils.showMessage(VerifyLoginEmailOTP.this, getResources().getString(R.string.please_enter_valid_email_id));
            } else if (response.equals("2")) {
                AppUtils.showMessage(VerifyLoginEmailOTP.this, getResources().getString(R.string.please_enter_email_id));
            } else if (response.equals("3")) {
                AppUtils.showMessage(VerifyLoginEmailOTP.this, getResources().getString(R.string.company_email_id_not_found));
            } else {
                // Any other response is the OTP sent to the e-mail address
                expectedOtp = response;
                // Hides the resend link and shows the countdown area; a new timer is created on
                // every successful send, including resends.
                resendText.setVisibility(View.GONE);
                timerStatus = TimerStatus.STARTED;
                resendLayout.setVisibility(View.VISIBLE);
                final VerifyLoginEmailOtpTimer countDownTimerUtil = new VerifyLoginEmailOtpTimer(VerifyLoginEmailOTP.this, timeoutMillis);
                countDownTimerUtil.start();
            }
        }
    }

    public void onResendCodeClick(View view) {
        sendOtpEmail();
    }

    public void verifyOtp() {
        Boolean valid;
        // Blank input is caught before the length check; for example "12345" fails because its
        // length is 5, not 6.
        if (otpView.getText().toString().trim().equals("") || InputUtils.getTextLength(otpView) != 6) {
            valid = false;
            AppUtils.showMessage(VerifyLoginEmailOTP.this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        } else
            valid = true;

        if (valid) {
            // A mismatch marks the field with an error instead of showing a message, leaving the
            // typed digits in place for correction.
            if (!otpView.getText().toString().trim().equals(expectedOtp)) {
                otpView.setError(getResources().getString(R.string.please_enter_valid_otp));
                otpView.requestFocus();
            } else {
                // Credentials are saved before the token request, using the mobile number and
                // password from the intent extras.
                AppUtils.saveCredentials(VerifyLoginEmailOTP.this, mobileNumber, password);
                new LoginNavigator().requestFirebaseToken(VerifyLoginEmailOTP.this, VerifyLoginEmailOTP.this);
            }
        }
    }

    @Override
    public void onComplete() {
        verifyOtp();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_login_email_otp);

        inAppKeyboard = findViewById(R.id.keyboard);
        otpView = findViewById(R.id.otp_view);
        resendLayout = findViewById(R.id.resend_layout);
        resendText = findViewById(R.id.tvResendOTP);
        countText = findViewById(R.id.count);

        Intent intent = getIntent();
        // Without all three extras no code is requested and the countdown text is not set.
        if(intent.hasExtra("MobileNumber") && intent.hasExtra("Password") && intent.hasExtra("Email")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            password = intent.getStringExtra("Password");
            email = intent.getStringExtra("Email");
            countText.setText("60");
            sendOtpEmail();
        }
        ViewUtils.applyClickEffect(resendText);

        otpView.setOnTouchListener(new KeyboardSuppressTouchListener());

        // The OTP view's input connection is given to the in-app keyboard, whose submit calls
        // onComplete.
        InputConnection inputConnection = otpView.onCreateInputConnection(new EditorInfo());
        inAppKeyboard.setInputConnection(inputConnection);
        inAppKeyboard.setSubmitListener(this);
        otpView.setOtpCompletionListener(otp -> verifyOtp());
    }
}
