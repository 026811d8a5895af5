package com.fennotro.b2c;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import app.core.SimpleListener;
import app.core.ViewUtils;

import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import java.util.concurrent.TimeUnit;
import com.mukesh.OtpView;
import com.fennotro.shreerecharge.R;
import com.fennotro.views.InAppKeyboard;
import app.core.AppUtils;
import com.mukesh.OnOtpCompletionListener;

/**
 * Sends a Firebase SMS code to the mobile number from the intent and signs in with the typed or
 * auto-retrieved code. Digits come from the in-app keyboard, not the system one.
 */
public class UserRegVerifyOTP extends AppCompatActivity implements SimpleListener {

    private static final String KEY_VERIFY_IN_PROGRESS = "key_verify_in_progress";

    /**
     * Passed to the countdown timer. Keep it in step with the "60" text set in onCodeSent (60000
     * ms = 60 s).
     */
    public Long timeoutMillis = 60000L;

    public enum TimerStatus {
        STARTED, STOPPED
    }

    /**
     * Set when a send request goes out and cleared on completion or failure. It is saved and
     * restored across recreation.
     */
    public boolean verifyInProgress = false;

    public FirebaseAuth auth;

    // receives the phone verification events
    public PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;

    // verificationId is a unique id to identify firebase's request of sending OTP
    public String verificationId;

    // used for resending otp
    public PhoneAuthProvider.ForceResendingToken resendToken;

    public String mobileNumber;

    public InAppKeyboard keyboard;
    public OtpView otpView;

    public LinearLayout resendLayout;
    public TextView resendText;
    public TextView countText;

    private OtpCountDownTimer otpCountDownTimer;

    public static final int defaultCode = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_reg_verify_otp);

        // Restore instance state
        if (savedInstanceState != null) {
            // Runs before views and callbacks exist, so only the flag is restored here. The system
            // calls onRestoreInstanceState again after onStart.
            onRestoreInstanceState(savedInstanceState);
        }

        keyboard = findViewById(R.id.keyboard);
        otpView = findViewById(R.id.otp_view);
        resendLayout = findViewById(R.id.resend_layout);
        resendText = findViewById(R.id.tvResendOTP);
        countText = findViewById(R.id.count);

        // initialization of FirebaseAuth object to sign in
        auth = FirebaseAuth.getInstance();

        /*
         * callbacks are triggered when:
         * 1- the phone number is verified without entering a code (instant verification or auto-retrieval)
         * 2- verification fails
         * 3- the code is sent: verificationId is returned, which is used to identify this request
         */

        callbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            // callback 1 : verification completed
            @Override
            public void onVerificationCompleted(@NonNull PhoneAuthCredential phoneAuthCredential) {
                // Instant verification or auto-retrieval: signs in without the user typing the
                // code.
                verifyInProgress = false;
                signInWithPhoneAuthCredential(phoneAuthCredential);
            }

            // callback 2 : verification failed
            @Override
            public void onVerificationFailed(@NonNull FirebaseException e) {
                verifyInProgress = false;
                // Failure types other than these two end the attempt with no message.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    AppUtils.showToast(UserRegVerifyOTP.this, getResources().getString(R.string.invalid_mobile_number));
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    AppUtils.showToast(UserRegVerifyOTP.this, getResources().getString(R.string.cannot_send_otp));
                }
            }

            // callback 3 : code sent
            @Override
            public void onCodeSent(@NonNull String s,
                                   @NonNull PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                // Until this runs, verificationId is null, so a code typed earlier cannot form a
                // valid credential.
                verificationId = s;
                resendToken = forceResendingToken;

                // Starts the 60 s countdown display with the resend link hidden.
                countText.setText("60");
                resendText.setVisibility(View.GONE);
                resendLayout.setVisibility(View.VISIBLE);
                if (otpCountDownTimer != null) {
                    otpCountDownTimer.cancel();
                }
                otpCountDownTimer = new OtpCountDownTimer(UserRegVerifyOTP.this, timeoutMillis);
                otpCountDownTimer.start();
            }
        };

        Intent intent = getIntent();

        // No code is sent unless Name, Email and Mobile are all present.
        if (intent.hasExtra("Name") && intent.hasExtra("Email") && intent.hasExtra("Mobile")) {
            intent.getStringExtra("Name");
            intent.getStringExtra("Email");
            String mobile = intent.getStringExtra("Mobile");
            // Stored before validation so that resend uses the same number.
            mobileNumber = mobile;

            // Only emptiness is checked. "+91" is prefixed when sending, so the extra should hold
            // the national number without a country code.
            if (isPhoneValid(mobile)) {
                sendVerificationCode(mobile);
            }
        }

        ViewUtils.applyClickEffect(resendText);

        otpView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // input comes from the in-app keyboard, so the system keyboard stays hidden
                view.onTouchEvent(event);
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // Returning true consumes the touch, and the system keyboard is hidden on every
                // touch because digits arrive through the in-app keyboard.
                return true;
            }
        });

        // Keys on the in-app keyboard write into the OtpView through this connection.
        final InputConnection ic = otpView.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(ic);

        // Registers onComplete below, which runs the same submitOtp as the completion listener.
        keyboard.setSubmitListener(this);

        // Completion only triggers an attempt; checkValidate still rejects anything that is not 6
        // characters.
        otpView.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
                submitOtp();
            }
        });
    }

    /**
     * Checks that the phone number is not empty and shows a message otherwise
     *
     * @param phNumber: A String containing the mobile number
     * @return true if phoneNumber is not empty, else false
     */
    private boolean isPhoneValid(String phNumber) {
        try {
            // Rejects only null or empty input; format and length are not checked.
            if (!TextUtils.isEmpty(phNumber))
                return true;
            else {
                AppUtils.showToast(UserRegVerifyOTP.this, getResources().getString(R.string.invalid_mobile_number));
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void submitOtp() {
        if (checkValidate()) {
            String code = otpView.getText().toString().trim();
            verifyVerificationCode(verificationId, code);
        }
    }

    /**
     * Method is used to trigger verification code to user phone number
     *
     * @param mobileNumber : A String containing the mobile number
     */
    private void sendVerificationCode(String mobileNumber) {
        try {
            // "+91" is prefixed here and on resend. The flag is set only if this call returns
            // without throwing.
            PhoneAuthProvider.getInstance().verifyPhoneNumber("+91" + mobileNumber, 60L, TimeUnit.SECONDS, this, callbacks);
            verifyInProgress = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method is used to verify the correctness of the code sent to mobile number
     *
     * @param otp : A String containing the received code
     */
    private void verifyVerificationCode(String verificationId, String otp) {
        try {
            // An exception while building the credential (no code sent yet) shows a message.
            PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, otp);
            signInWithPhoneAuthCredential(credential);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(UserRegVerifyOTP.this, getResources().getString(R.string.please_enter_valid_otp));
        }
    }

    /**
     * Method to signIn to firebase with received phone auth credential
     *
     * @param credential: A PhoneAuthCredential containing otp
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        try {
            // The listener is bound to this activity, so the Tasks API drops the callback once the
            // activity stops.
            auth.signInWithCredential(credential)
                    .addOnCompleteListener(this, new OtpVerifyCompleteListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method is used to resend the verification code using the resend token
     *
     * @param view: the resend button
     */
    public void onResendCodeClick(View view) {
        // send new verification code
        try {
            String phone = mobileNumber;
            // resendToken stays null until onCodeSent has run at least once.
            PhoneAuthProvider.ForceResendingToken token = resendToken;
            // Reuses the stored number and the same callbacks as the first send.
            PhoneAuthProvider.getInstance().verifyPhoneNumber(
                    "+91" + phone, 60L, TimeUnit.SECONDS,
                    this,
                    callbacks,
                    token);
        } catch (Exception e) {
            // Failures are only logged; the user sees nothing.
            e.printStackTrace();
        }
    }

    /**
     * Method is used to save the value of verifyInProgress before activity is destroyed
     *
     * @param outState : a Bundle used to save value
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_VERIFY_IN_PROGRESS, verifyInProgress);
    }

    /**
     * Method is used to restore the value of verifyInProgress after activity is created
     *
     * @param savedInstanceState : a Bundle on which restoration is to be done
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        verifyInProgress = savedInstanceState.getBoolean(KEY_VERIFY_IN_PROGRESS);
    }


    /**
     * SimpleListener entry point; it applies the same validation and submit as the completion
     * listener.
     */
    @Override
    public void onComplete() {
        submitOtp();
    }

    @Override
    protected void onDestroy() {
        if (otpCountDownTimer != null) {
            otpCountDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Method to validate the input of the user
     *
     * @return true if all the entered details are valid, else false
     */
    private boolean checkValidate() {
        boolean valid = true;

        // Exactly 6 characters are required, and whitespace-only input fails the first check.
        // Example: "12345" fails and "123456" passes.
        if (otpView.getText().toString().trim().equals("") || otpView.getText().toString().length() != 6) {
            valid = false;
            AppUtils.showToast(UserRegVerifyOTP.this, getResources().getString(R.string.please_enter_valid_otp));
            // Focus returns to the OtpView so the user can correct the code.
            otpView.requestFocus();
        }

        return valid;
    }
}
