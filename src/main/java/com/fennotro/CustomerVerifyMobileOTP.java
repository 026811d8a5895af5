/*
 * Verifies a customer's mobile number with a one-time code through Firebase phone authentication.
 * onCreate reads the number and refer code from the launching intent, sets up the callbacks and,
 * if the number is not empty, requests a code. onCodeSent stores the verification id and resend
 * token and starts the resend timer. The code can be typed on the in-app keyboard; either the
 * keyboard's submit (onComplete) or a full OTP view calls verifyOtp, which builds a credential
 * from the stored id and signs in, with MobileOtpVerifyResultListener handling the outcome. The
 * verifyInProgress flag is carried across recreation through the saved state bundle.
 */
package com.fennotro;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;
import android.widget.TextView;


import androidx.appcompat.app.AppCompatActivity;

import app.core.AppUtils;
import app.core.ResultCodes;
import app.core.SimpleListener;
import app.core.ViewUtils;

import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.auth.PhoneAuthCredential;
import java.util.concurrent.TimeUnit;
import com.mukesh.OtpView;
import com.fennotro.shreerecharge.R;
import com.fennotro.views.InAppKeyboard;
import app.util.InputUtils;
import com.mukesh.OnOtpCompletionListener;
import app.ui.KeyboardSuppressTouchListener;


public class CustomerVerifyMobileOTP extends AppCompatActivity implements SimpleListener {

    public static final int defaultIndex = 0;

    /**
     * Writes into otpView through the input connection attached in onCreate, and reports submit
     * back to this activity as a SimpleListener.
     */
    public InAppKeyboard keyboard;
    public OtpView otpView;
    public LinearLayout resendLayout;
    public TextView resendOtpText, countText;

    public FirebaseAuth auth;
    private TimerStatus timerStatus = TimerStatus.STOPPED;

    /**
     * verificationId stays null until onCodeSent runs, and verifyVerificationCode builds its
     * credential from it.
     */
    public String mobileNumber = "", verificationId, referCode = "";
    /**
     * Set in onCodeSent and passed to onResendCodeClick, so a resend is tied to the earlier
     * request.
     */
    public PhoneAuthProvider.ForceResendingToken resendToken;
    public PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;
    /**
     * Handed to each new resend timer; 60000 ms agrees with the "60" written to countText and the
     * 60-second Firebase timeout.
     */
    public Long resendTimeoutMillis = 60000L;
    private CustomerMobileOtpTimer resendTimer;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_verify_mobile_o_t_p);

        // Restores verifyInProgress before the callbacks or a new request run; Android also calls
        // onRestoreInstanceState itself after onStart.
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }

        keyboard = (InAppKeyboard) findViewById(R.id.keyboard);
        otpView = (OtpView) findViewById(R.id.otp_view);
        resendLayout = (LinearLayout) findViewById(R.id.resend_layout);
        resendOtpText = (TextView) findViewById(R.id.tvResendOTP);
        countText = (TextView) findViewById(R.id.count);

        auth = FirebaseAuth.getInstance();

        // Must be built before sendVerificationCode below, because verifyPhoneNumber receives this
        // object and calls back into it.
        callbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken token) {
                verificationId = s;
                resendToken = token;
                // Resets the visible countdown and hides the resend link, so a new code cannot be
                // requested until the new timer starts.
                countText.setText("60");
                resendOtpText.setVisibility(View.GONE);
                timerStatus = TimerStatus.STARTED;
                resendLayout.setVisibility(View.VISIBLE);
                resendTimer = new CustomerMobileOtpTimer(CustomerVerifyMobileOTP.this, resendTimeoutMillis);
                resendTimer.start();
            }

            @Override
            public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                verifyInProgress = false;
                signInWithPhoneAuthCredential(phoneAuthCredential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                verifyInProgress = false;
                // Only these two exception types show a toast; any other failure only clears
                // verifyInProgress.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    AppUtils.showToast(CustomerVerifyMobileOTP.this, ResultCodes.WARNING, getResources().getString(R.string.invalid_mobile_number));
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    AppUtils.showToast(CustomerVerifyMobileOTP.this, ResultCodes.ERROR, getResources().getString(R.string.cannot_send_otp));
                }
            }
        };

        Intent intent = getIntent();
        // Both extras are required; if either is missing, no code is requested and the screen
        // waits with nothing sent.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("ReferCode")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            referCode = intent.getStringExtra("ReferCode");
            Boolean phoneNoValid = true;

            // Check Valid Phone Number
            try {
                // Only emptiness is checked; TextUtils.isEmpty treats both null and "" as empty,
                // so either gives the warning and no request.
                if (phoneNoValid && TextUtils.isEmpty(mobileNumber)) {
                    phoneNoValid = false;
                    AppUtils.showToast(CustomerVerifyMobileOTP.this, ResultCodes.WARNING, getResources().getString(R.string.invalid_mobile_number));
                }
            } catch (Exception e) {
                e.printStackTrace();
                phoneNoValid = false;
            }

            // Send OTP
            if (phoneNoValid) {
                sendVerificationCode(mobileNumber);
            }
        }

        ViewUtils.applyClickEffect(resendOtpText);

        otpView.setOnTouchListener(new KeyboardSuppressTouchListener());
        // The input connection comes from the OTP view itself, so keys pressed on the in-app
        // keyboard land in its cells.
        InputConnection ic = otpView.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(ic);
        keyboard.setSubmitListener(this);
        // Filling every cell triggers verification at once, the same as pressing submit.
        otpView.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
                verifyOtp();
            }
        });
    }

    // Send OTP to mobile number
    private void sendVerificationCode(String mobileNumber) {
        try {
            // The stored digits are sent with "+91" placed in front; verifyInProgress is only set
            // if the call does not throw.
            PhoneAuthProvider.getInstance().verifyPhoneNumber("+91" + mobileNumber, 60L, TimeUnit.SECONDS, CustomerVerifyMobileOTP.this, callbacks);
            verifyInProgress = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Resend OTP to mobile number
    public void onResendCodeClick(View view) {
        try {
            // Same request as the first send, plus the token saved in onCodeSent.
            PhoneAuthProvider.getInstance().verifyPhoneNumber("+91" + mobileNumber, 60L, TimeUnit.SECONDS, CustomerVerifyMobileOTP.this, callbacks, resendToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Verify OTP
    public final void verifyOtp() {
        Boolean valid = true;
        // Rejects blank input and anything that is not exactly six characters, e.g. "12345" shows
        // the warning and refocuses the view.
        if (otpView.getText().toString().trim().equals("") || InputUtils.getTextLength(otpView) != 6) {
            valid = false;
            AppUtils.showToast(CustomerVerifyMobileOTP.this, ResultCodes.WARNING, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        }

        if (valid) {
            String verificationCode = otpView.getText().toString().trim();
            verifyVerificationCode(verificationCode);
        }
    }

    // Match Verification Code
    private void verifyVerificationCode(String verificationCode) {
        try {
            // Any exception while building the credential is reported to the user as an invalid
            // OTP rather than ignored.
            PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, verificationCode);
            signInWithPhoneAuthCredential(credential);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(CustomerVerifyMobileOTP.this, ResultCodes.WARNING, getResources().getString(R.string.please_enter_valid_otp));
        }
    }

    // Sign In (Verify OTP)
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        try {
            // Passing the activity ties the completion listener to this activity's lifecycle;
            // success or failure is handled in MobileOtpVerifyResultListener.
            auth.signInWithCredential(credential).addOnCompleteListener(this, new MobileOtpVerifyResultListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public enum TimerStatus {
        STARTED,
        STOPPED,
    }

    public boolean verifyInProgress = false;

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the in-progress flag is written; the same key is read back in
        // onRestoreInstanceState.
        outState.putBoolean("key_verify_in_progress", verifyInProgress);
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        verifyInProgress = savedInstanceState.getBoolean("key_verify_in_progress");
    }

    @Override
    protected void onDestroy() {
        // The timer was handed this activity, so it is cancelled here so that it does not keep
        // running after the activity is destroyed.
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public final void onComplete() {
        verifyOtp();
    }
}
