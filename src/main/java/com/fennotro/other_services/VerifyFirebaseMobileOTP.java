/*
 * Verifies a mobile number through Firebase phone authentication. onCreate binds the views and
 * builds the verification callbacks, then asks Firebase to send a code if a non-empty MobileNumber
 * extra is present; onCodeSent stores the verification id and resend token and starts the
 * countdown. A typed six-digit code is combined with the stored id into a credential, while
 * automatic verification supplies its own credential. Both go through signInWithCredential, whose
 * outcome OtpVerificationListener receives. The resend link reuses the stored token, and
 * verifyInProgress is kept across activity recreation through the saved instance state.
 */
package com.fennotro.other_services;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.mukesh.OtpView;
import com.fennotro.shreerecharge.R;
import com.fennotro.views.InAppKeyboard;

import java.util.concurrent.TimeUnit;
import app.util.InputUtils;
import com.mukesh.OnOtpCompletionListener;
import app.ui.KeyboardSuppressTouchListener;

public class VerifyFirebaseMobileOTP extends androidx.appcompat.app.AppCompatActivity implements SimpleListener {

    public InAppKeyboard keyboard;
    public OtpView otpView;
    public LinearLayout resendLayout;
    public TextView resendText, countText;

    public String mobileNumber = "";
    /**
     * Set only in onCodeSent; verifyOtp needs it to build a credential from the typed code.
     */
    public String verificationId;
    /**
     * Token from the last onCodeSent, passed back when a resend is requested.
     */
    public PhoneAuthProvider.ForceResendingToken resendToken;

    public FirebaseAuth firebaseAuth;
    public PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;

    public enum TimerStatus {STARTED, STOPPED}

    public Long timerMillis = 60000L;

    private OtpCountdownTimer countDownTimer;

    public VerifyFirebaseMobileOTP() {
        TimerStatus timerStatus = TimerStatus.STOPPED;
    }

    private void startTimer() {
        resendText.setVisibility(View.GONE);
        TimerStatus timerStatus = TimerStatus.STARTED;
        resendLayout.setVisibility(View.VISIBLE);
        // The stored timer is the one that onDestroy cancels.
        countDownTimer = new OtpCountdownTimer(this, timerMillis);
        countDownTimer.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_firebase_mobile_o_t_p);

        // Reads the saved verifyInProgress flag before the rest of the setup runs.
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }

        keyboard = findViewById(R.id.keyboard);
        otpView = findViewById(R.id.otp_view);
        resendLayout = findViewById(R.id.resend_layout);
        resendText = findViewById(R.id.tvResendOTP);
        countText = findViewById(R.id.count);

        firebaseAuth = FirebaseAuth.getInstance();
        callbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                VerifyFirebaseMobileOTP.this.verificationId = verificationId;
                resendToken = forceResendingToken;
                // The countdown starts only once a code has actually been sent; by then its views
                // are bound, because binding happens before sendVerificationCode runs below.
                countText.setText("60");
                startTimer();
            }

            @Override
            public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                // Called when Firebase verifies the number without a typed code; the credential it
                // supplies goes straight to sign-in.
                verifyInProgress = false;
                signInWithCredential(phoneAuthCredential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                verifyInProgress = false;
                // Only an invalid number and too many requests get a message; other failures just
                // clear the in-progress flag.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    Integer errorCode = ResultCodes.ERROR;
                    AppUtils.showToast(VerifyFirebaseMobileOTP.this, getResources().getString(R.string.invalid_mobile_number));
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    Integer warningCode = ResultCodes.WARNING;
                    AppUtils.showToast(VerifyFirebaseMobileOTP.this, getResources().getString(R.string.cannot_send_otp));
                }
            }
        };

        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            // Only emptiness is checked; an empty number shows a toast, and no code is requested.
            Boolean isValid = isValidPhoneNumber(mobileNumber);
            if (isValid) {
                sendVerificationCode(mobileNumber);
            }
        }

        ViewUtils.applyClickEffect(resendText);

        otpView.setOnTouchListener(new KeyboardSuppressTouchListener());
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

    private Boolean isValidPhoneNumber(String target) {
        try {
            if (!TextUtils.isEmpty(target)) {
                return true;
            }
            Integer errorCode = ResultCodes.ERROR;
            AppUtils.showToast(this, getResources().getString(R.string.invalid_mobile_number));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void sendVerificationCode(String mobile) {
        try {
            PhoneAuthProvider phoneAuthProvider = PhoneAuthProvider.getInstance();
            // The number is sent with a fixed "+91" prefix, so the extra must hold the number
            // without a country code. The request times out after 60 seconds and is tied to this
            // activity.
            String phoneNumber = "+91" + mobile;
            TimeUnit unit = TimeUnit.SECONDS;
            phoneAuthProvider.verifyPhoneNumber(phoneNumber, 60L, unit, this, callbacks);
            verifyInProgress = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void signInWithCredential(PhoneAuthCredential credential) {
        try {
            firebaseAuth.signInWithCredential(credential)
                    .addOnCompleteListener(this, new OtpVerificationListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void verifyOtp() {
        Boolean isValid = true;
        // Trimmed input that is empty or not 6 characters long is rejected before any credential
        // is built.
        if (otpView.getText().toString().trim().equals("") || InputUtils.getTextLength(otpView) != 6) {
            isValid = false;
            Integer errorCode = ResultCodes.ERROR;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        }

        if (isValid) {
            try {
                // Any exception while building or submitting the credential is logged and shown as
                // the invalid-code toast.
                PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, otpView.getText().toString().trim());
                signInWithCredential(credential);
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_otp));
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
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    public void onResendCodeClick(View v) {
        // Passes the token from the last onCodeSent so that Firebase treats this as a resend of
        // the same verification.
        resendVerificationCode(mobileNumber, resendToken);
    }

    private void resendVerificationCode(String mobile, PhoneAuthProvider.ForceResendingToken token) {
        try {
            PhoneAuthProvider phoneAuthProvider = PhoneAuthProvider.getInstance();
            String phoneNumber = "+91" + mobile;
            TimeUnit unit = TimeUnit.SECONDS;
            // Makes the same request as sendVerificationCode plus the token, but does not set
            // verifyInProgress.
            phoneAuthProvider.verifyPhoneNumber(phoneNumber, 60L, unit, this, callbacks, token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final String KEY_VERIFY_IN_PROGRESS = "key_verify_in_progress";

    public boolean verifyInProgress = false;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the flag lets a recreated activity know that a verification request was under
        // way.
        outState.putBoolean(KEY_VERIFY_IN_PROGRESS, verifyInProgress);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        verifyInProgress = savedInstanceState.getBoolean(KEY_VERIFY_IN_PROGRESS);
    }
}
