/*
 * Runs Firebase phone verification for the number in the MobileNumber extra and checks the
 * six-digit code the user types on an in-app keyboard. onCreate wires the views, builds the
 * verification callbacks and starts sending the code with a +91 prefix. onCodeSent then stores the
 * verification id and resend token and starts the VerifyOtpTimer countdown. Both digit completion
 * and keyboard submit run verifyOtp, which turns the id and code into a credential and signs in
 * with OtpVerifyCallback. verifyInProgress survives recreation through the saved instance state.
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

import app.core.ResultCodes;
import app.core.SimpleListener;
import app.core.ViewUtils;

import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.auth.PhoneAuthCredential;
import com.mukesh.OtpView;
import com.fennotro.shreerecharge.R;
import com.fennotro.views.InAppKeyboard;


import java.util.concurrent.TimeUnit;
import app.core.AppUtils;
import app.util.InputUtils;
import com.mukesh.OnOtpCompletionListener;
import app.ui.KeyboardSuppressTouchListener;


public class VerifyOTP extends AppCompatActivity implements SimpleListener {
    public String mobileNumber = "";
    public TextView countText;
    public OtpView otpView;
    public InAppKeyboard keyboard;
    public TextView resendText;
    public LinearLayout resendLayout;
    /**
     * Resend wait in milliseconds, 60 × 1000 = 60,000, passed to each new VerifyOtpTimer.
     */
    public Long resendTimeoutMillis = 60 * 1000L;
    /**
     * Set by onCodeSent; verifyOtp needs it to build a credential.
     */
    public String verificationId;
    public PhoneAuthProvider.OnVerificationStateChangedCallbacks authCallbacks;
    /**
     * Token from onCodeSent, reused by onResendCodeClick so Firebase resends the code to the same
     * number.
     */
    public PhoneAuthProvider.ForceResendingToken resendToken;
    public FirebaseAuth auth;
    /**
     * True while a verification request started in onCreate awaits a result. The completed and
     * failed callbacks clear it, and it is kept across recreation.
     */
    public boolean verifyInProgress = false;
    private VerifyOtpTimer otpTimer;

    public enum TimerStatus {
        STARTED,
        STOPPED
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_o_t_p);

        // A restored bundle sets verifyInProgress before the views are found.
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }

        // Find Component By Id
        keyboard = findViewById(R.id.keyboard);
        otpView = findViewById(R.id.otp_view);
        resendText = findViewById(R.id.tvResendOTP);
        resendLayout = findViewById(R.id.resend_layout);
        countText = findViewById(R.id.count);

        auth = FirebaseAuth.getInstance();

        authCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public final void onVerificationCompleted(PhoneAuthCredential credential) {
                verifyInProgress = false;
                try {
                    auth.signInWithCredential(credential).addOnCompleteListener(VerifyOTP.this, new OtpVerifyCallback(VerifyOTP.this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public final void onVerificationFailed(FirebaseException e) {
                verifyInProgress = false;
                // Only a rejected number or too many requests show a message; any other failure
                // just ends the in-progress state without one.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    Integer messageType = ResultCodes.ERROR;
                    AppUtils.showMessage(VerifyOTP.this, getResources().getString(R.string.invalid_mobile_number));
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    Integer messageType = ResultCodes.WARNING;
                    AppUtils.showMessage(VerifyOTP.this, getResources().getString(R.string.cannot_send_otp));
                }
            }

            @Override
            public final void onCodeSent(String mVerificationId, PhoneAuthProvider.ForceResendingToken token) {
                // Each new code replaces the stored id and token, restarts the label at 60 and
                // swaps the resend text for the countdown row.
                verificationId = mVerificationId;
                resendToken = token;
                countText.setText("60");
                resendText.setVisibility(View.GONE);
                TimerStatus status = TimerStatus.STARTED;
                resendLayout.setVisibility(View.VISIBLE);
                otpTimer = new VerifyOtpTimer(VerifyOTP.this, resendTimeoutMillis);
                otpTimer.start();
            }
        };

        Intent intent = getIntent();
        // Without the MobileNumber extra no verification starts, though the keyboard and OTP view
        // are still wired below.
        if (intent.hasExtra("MobileNumber")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            boolean validMobileNumber = true;
            try {
                if (TextUtils.isEmpty(mobileNumber)) {
                    validMobileNumber = false;
                    Integer messageType = ResultCodes.ERROR;
                    AppUtils.showMessage(VerifyOTP.this, getResources().getString(R.string.invalid_mobile_number));
                }
            } catch (Exception e) {
                validMobileNumber = false;
                e.printStackTrace();
            }


            if (validMobileNumber) {
                String phoneNumber = mobileNumber;
                try {
                    TimeUnit unit = TimeUnit.SECONDS;
                    // The number is sent with the +91 prefix and a 60-second timeout, with this
                    // activity scoping the callbacks.
                    PhoneAuthProvider.getInstance().verifyPhoneNumber(
                            "+91" + phoneNumber,
                            60L, unit,
                            this,
                            authCallbacks);
                    verifyInProgress = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        ViewUtils.applyClickEffect(resendText);

        otpView.setOnTouchListener(new KeyboardSuppressTouchListener());

        // Route input from the in-app keyboard to the OTP input view.
        InputConnection ic = otpView.onCreateInputConnection(new EditorInfo());

        // Pass this InputConnection to the keyboard view.
        keyboard.setInputConnection(ic);

        // Register to be notified when the user wants to submit the OTP.
        keyboard.setSubmitListener(this);

        // Verify as soon as the last OTP digit is entered.
        otpView.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public final void onOtpCompleted(String otp) {
                verifyOtp();
            }
        });
    }

    public final void verifyOtp() {
        Boolean otpError = false;
        // Accepts the code only if it is non-blank and exactly 6 characters. A 5-digit entry shows
        // the valid-OTP message and refocuses the view.
        if (TextUtils.isEmpty(otpView.getText().toString().trim()) ||
                InputUtils.getTextLength(otpView) != 6) {
            otpError = true;
            Integer messageType = ResultCodes.ERROR;
            AppUtils.showMessage(VerifyOTP.this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        }

        if (!otpError) {
            String verificationCode = otpView.getText().toString().trim();
            try {
                // verificationId is null until onCodeSent has run. A failure here shows a
                // message to the user.
                PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, verificationCode);
                try {
                    auth.signInWithCredential(credential).addOnCompleteListener(VerifyOTP.this, new OtpVerifyCallback(VerifyOTP.this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Errors from building the credential show the cannot-send message, while sign-in
                // errors are only logged.
                AppUtils.showMessage(VerifyOTP.this, getResources().getString(R.string.cannot_send_otp));
            }

        }
    }

    public VerifyOTP() {
        TimerStatus status = TimerStatus.STOPPED;
    }

    /**
     * Asks Firebase to send a new code using the stored resend token. The result arrives through
     * the same authCallbacks, whose onCodeSent restarts the countdown.
     */
    public void onResendCodeClick(View view) {
        String phoneNumber = mobileNumber;
        PhoneAuthProvider.ForceResendingToken token = resendToken;
        try {
            TimeUnit unit = TimeUnit.SECONDS;
            PhoneAuthProvider.getInstance().verifyPhoneNumber(
                    "+91" + phoneNumber,
                    60L, unit,
                    this,
                    authCallbacks,
                    token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public final void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        // A missing key reads as false.
        verifyInProgress = savedState.getBoolean("key_verify_in_progress");
    }


    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the in-progress flag under the same key that onRestoreInstanceState reads back.
        outState.putBoolean("key_verify_in_progress", verifyInProgress);
    }

    @Override
    protected void onDestroy() {
        if (otpTimer != null) {
            // Stops the countdown so its ticks do not update the views of a destroyed activity;
            // the timer is null when no code was ever sent.
            otpTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public final void onComplete() {
        // Keyboard submit path, running the same checks as finishing the last digit.
        verifyOtp();
    }
}
