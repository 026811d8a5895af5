/*
 * Verifies the login mobile number through Firebase phone authentication. onCreate builds the
 * verification callbacks. When the intent carries a non-empty mobile number and a password, it
 * asks Firebase to send a code to that number with the +91 prefix. onCodeSent stores the
 * verification id and resend token that verifyOtp and onResendCodeClick depend on, and starts the
 * 60-second resend countdown. Sign-in happens either from the six typed digits in verifyOtp or
 * directly in onVerificationCompleted, and both hand the result to VerifyLoginOtpResultListener.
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

import app.core.SimpleListener;
import app.core.ViewUtils;

import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.mukesh.OtpView;
import com.fennotro.shreerecharge.R;
import com.fennotro.views.InAppKeyboard;
import app.core.AppUtils;
import app.util.InputUtils;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.auth.PhoneAuthCredential;
import java.util.concurrent.TimeUnit;
import app.ui.KeyboardSuppressTouchListener;

public class VerifyLoginOTP extends AppCompatActivity implements SimpleListener {

    public InAppKeyboard inAppKeyboard;
    public OtpView otpView;

    public LinearLayout resendLayout;
    public TextView resendText, countText;

    public FirebaseAuth firebaseAuth;
    public String verificationId;
    /**
     * Null until the first onCodeSent, so a resend before that passes no token.
     */
    public PhoneAuthProvider.ForceResendingToken resendToken;
    public PhoneAuthProvider.OnVerificationStateChangedCallbacks authCallbacks;

    public String mobileNumber = "", password = "";
    public static final int OTP_LENGTH_MARKER = 0;

    public Long timeoutMillis = (long) 60 * 1000;

    /**
     * True while a verifyPhoneNumber request is outstanding; it is saved and restored across
     * activity recreation under key_verify_in_progress.
     */
    public boolean verifyInProgress = false;

    public enum TimerStatus {
        STARTED,
        STOPPED
    }
    TimerStatus timerStatus = TimerStatus.STOPPED;
    /**
     * Kept so onDestroy can cancel the countdown; it is replaced by a new timer on each
     * onCodeSent.
     */
    VerifyLoginOtpTimer countDownTimerUtil;

    public void onResendCodeClick(View view) {
        try {
            // Numbers are verified with the +91 country code
            PhoneAuthProvider.getInstance().verifyPhoneNumber("+91" + mobileNumber, 60L, TimeUnit.SECONDS, VerifyLoginOTP.this, authCallbacks, resendToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void verifyOtp() {
        Boolean valid;
        // Blank input, or any length other than 6, shows a message and stops; for example
        // "1234567" fails at length 7.
        if(otpView.getText().toString().trim().equals("") || InputUtils.getTextLength(otpView) != 6) {
            valid = false;
            AppUtils.showMessage(VerifyLoginOTP.this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        } else
            valid = true;

        if(valid) {
            try {
                // Any exception while building the credential from verificationId and the code
                // shows the invalid-OTP message, whereas a failure starting sign-in below is only
                // logged.
                PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, otpView.getText().toString().trim());
                try {
                    // Passing the activity scopes the listener to it, so Tasks removes the
                    // listener when the activity stops.
                    firebaseAuth.signInWithCredential(credential).addOnCompleteListener(VerifyLoginOTP.this, new VerifyLoginOtpResultListener(VerifyLoginOTP.this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showMessage(VerifyLoginOTP.this, getResources().getString(R.string.please_enter_valid_otp));
            }
        }
    }

    @Override
    public void onComplete() {
        verifyOtp();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("key_verify_in_progress", verifyInProgress);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        verifyInProgress = savedInstanceState.getBoolean("key_verify_in_progress");
    }

    @Override
    protected void onDestroy() {
        // The timer exists only after a code was sent, hence the null check.
        if (countDownTimerUtil != null) {
            countDownTimerUtil.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_login_o_t_p);

        // Restores verifyInProgress early, so the flag is in place before the verification request
        // below may set it again.
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }

        inAppKeyboard = findViewById(R.id.keyboard);
        otpView = findViewById(R.id.otp_view);
        resendText = findViewById(R.id.tvResendOTP);
        resendLayout = findViewById(R.id.resend_layout);
        countText = findViewById(R.id.count);

        firebaseAuth = FirebaseAuth.getInstance();

        authCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onCodeSent(String verificationID, PhoneAuthProvider.ForceResendingToken token) {
                // Each send overwrites verificationId and resendToken, so verifyOtp always builds
                // its credential against the latest send.
                verificationId = verificationID;
                resendToken = token;
                // Resets the visible count to 60 and swaps the resend link for the countdown area
                // before starting a new timer.
                countText.setText("60");
                resendText.setVisibility(View.GONE);
                timerStatus = TimerStatus.STARTED;
                resendLayout.setVisibility(View.VISIBLE);
                countDownTimerUtil = new VerifyLoginOtpTimer(VerifyLoginOTP.this, timeoutMillis);
                countDownTimerUtil.start();
            }

            // Called when Firebase verifies the number without a typed code; sign-in goes through
            // the same result listener that verifyOtp uses.
            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                verifyInProgress = false;
                try {
                    firebaseAuth.signInWithCredential(credential).addOnCompleteListener(VerifyLoginOTP.this, new VerifyLoginOtpResultListener(VerifyLoginOTP.this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                verifyInProgress = false;
                // Only invalid-credential and too-many-requests failures show a message; other
                // failures just clear the in-progress flag.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    AppUtils.showMessage(VerifyLoginOTP.this, getResources().getString(R.string.invalid_mobile_number));
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    AppUtils.showMessage(VerifyLoginOTP.this, getResources().getString(R.string.cannot_send_otp));
                }
            }
        };

        Intent intent = getIntent();
        if(intent.hasExtra("MobileNumber") && intent.hasExtra("Password")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            password = intent.getStringExtra("Password");
            boolean validNumber;
            try {
                // An empty number shows a message and skips the request; a null one also counts as
                // empty under TextUtils.isEmpty.
                if (!TextUtils.isEmpty(mobileNumber)) {
                    validNumber = true;
                } else {
                    AppUtils.showMessage(VerifyLoginOTP.this, getResources().getString(R.string.invalid_mobile_number));
                    validNumber = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                validNumber = false;
            }
            if (validNumber) {
                try {
                    // Requests a code with a 60-second timeout and no resend token; the
                    // in-progress flag is set only if this call does not throw.
                    PhoneAuthProvider.getInstance().verifyPhoneNumber("+91" + mobileNumber, 60L, TimeUnit.SECONDS, VerifyLoginOTP.this, authCallbacks);
                    verifyInProgress = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        ViewUtils.applyClickEffect(resendText);

        otpView.setOnTouchListener(new KeyboardSuppressTouchListener());

        // Key presses from the in-app keyboard go into the OTP view through its input connection;
        // a submit and a completed entry both call verifyOtp.
        InputConnection inputConnection = otpView.onCreateInputConnection(new EditorInfo());
        inAppKeyboard.setInputConnection(inputConnection);
        inAppKeyboard.setSubmitListener(this);
        otpView.setOtpCompletionListener(otp -> verifyOtp());
    }
}
