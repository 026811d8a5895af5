/*
 * Verifies both the mobile number and the email of a registering customer with one-time codes,
 * then submits the registration. The details arrive as a serialized map; onCreate sends the email
 * code through the backend API and the mobile code through Firebase phone auth, unless restored
 * state shows a verification already under way. A full mobile code is turned into a credential and
 * signed in, with CustomerOtpVerifyResultListener handling the result. The email code is compared
 * with the code string the backend returned. The proceed button needs both validity flags, passes
 * every detail value through AppUtils.encrypt and posts the registration. onResult uses
 * otpRequestState to tell which request a reply belongs to.
 */
package com.fennotro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.core.ResponseCode;
import app.core.ResultCodes;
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


import java.util.HashMap;
import com.mukesh.OnOtpCompletionListener;

public class CustomerVerifyOTP extends AppCompatActivity implements ApiResponseListener {

    /**
     * expectedEmailOtp is empty until a send reply is accepted in onResult, so no full code
     * entered before then can match it.
     */
    public String mobile = "", email = "", expectedEmailOtp = "";
    public OtpView mobileOtpView, emailOtpView;
    public TextView mobileOtpInfo, emailOtpInfo;
    public Button proceedButton;
    public HashMap<String, String> customerDetails;
    /**
     * Both flags gate onVerifyOTPClick; each is reset to false whenever its code is sent again.
     */
    public Boolean mobileOtpValid = false,  emailOtpValid = false;
    public LinearLayout mobileResendLayout, emailResendLayout;
    public TextView mobileCountText, emailCountText;

    /**
     * A single ApiResponseListener serves both requests, so this records which one was sent last;
     * 0 means none, and onResult then ignores the reply.
     */
    public Integer otpRequestState = 0;
    public final Integer stateSendOtp = 1;
    public final Integer stateVerify = 2;

    public FirebaseAuth auth;
    public String mobileVerificationId;
    public PhoneAuthProvider.ForceResendingToken mobileResendToken;
    public PhoneAuthProvider.OnVerificationStateChangedCallbacks mobileCallbacks;
    public Long resendTimeoutMillis = 60000L;
    private CustomerOtpAltTimer mobileTimer;
    private CustomerOtpTimer emailTimer;
    public TextView resendEmailText, resendMobileText;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_verify_otp);

        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }

        getSupportActionBar().setTitle(R.string.registration);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        proceedButton = (Button) findViewById(R.id.btnProceed);
        mobileOtpInfo = (TextView) findViewById(R.id.tvMobileOTP);
        mobileOtpView = (OtpView) findViewById(R.id.mobile_otp_view);
        emailOtpInfo = (TextView) findViewById(R.id.tvEmailOTP);
        emailOtpView = (OtpView) findViewById(R.id.email_otp_view);
        emailResendLayout = (LinearLayout) findViewById(R.id.resend_email_layout);
        resendEmailText = (TextView) findViewById(R.id.tvResendEmailOTP);
        emailCountText = (TextView) findViewById(R.id.email_count);
        mobileResendLayout = (LinearLayout) findViewById(R.id.resend_mobile_layout);
        resendMobileText = (TextView) findViewById(R.id.tvResendMobileOTP);
        mobileCountText = (TextView) findViewById(R.id.mobile_count);

        // Recomputed on every completion, so editing a full code can turn a valid entry invalid
        // again; the comparison trims the entry first.
        emailOtpView.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
                emailOtpValid = emailOtpView.getText().toString().trim().equals(expectedEmailOtp);
            }
        });

        auth = FirebaseAuth.getInstance();

        // Must exist before sendMobileVerificationCode runs, because verifyPhoneNumber receives
        // this object.
        mobileCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken token) {
                mobileVerificationId = s;
                mobileResendToken = token;
                // Resets the mobile countdown and hides its resend link, then starts a fresh timer
                // bound to this activity.
                mobileCountText.setText("60");
                resendMobileText.setVisibility(View.GONE);
                mobileResendLayout.setVisibility(View.VISIBLE);
                mobileTimer = new CustomerOtpAltTimer(CustomerVerifyOTP.this, resendTimeoutMillis);
                mobileTimer.start();
            }

            @Override
            public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                // Firebase resolved the code itself, so sign-in happens directly without reading
                // mobileOtpView.
                verifyInProgress = false;
                mobileSignInWithPhoneAuthCredential(phoneAuthCredential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                verifyInProgress = false;
                // Only these two exception types show a toast; other failures only clear
                // verifyInProgress.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    AppUtils.showToast(CustomerVerifyOTP.this, ResultCodes.WARNING, getResources().getString(R.string.invalid_mobile_number));
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    AppUtils.showToast(CustomerVerifyOTP.this, ResultCodes.ERROR, getResources().getString(R.string.cannot_send_otp));
                }
            }
        };

        // An empty default keeps the registration loop in onVerifyOTPClick working when the extra
        // is absent.
        customerDetails = new HashMap<>();

        Intent intent = getIntent();
        if (intent.hasExtra("CustomerDetails")) {
            // The map is expected to hold "mobile" and "email" keys; their values feed both the
            // prompts and the requests.
            customerDetails = (HashMap<String, String>) intent.getSerializableExtra("CustomerDetails");
            mobile = customerDetails.get("mobile");
            mobileOtpInfo.setText(getResources().getString(R.string.enter_otp_sent_to, mobile));
            email = customerDetails.get("email");
            emailOtpInfo.setText(getResources().getString(R.string.enter_otp_sent_to, email));

            // After recreation with a verification already started, neither code is sent again;
            // the saved id and expected email code are reused.
            if (!verifyInProgress) {
                sendEmailOtp();
                sendMobileVerificationCode(mobile);
            }
        }
        // A full mobile entry goes straight to Firebase sign-in, with no length check of its own.
        mobileOtpView.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
                verifyMobileOtp();
            }
        });
        ViewUtils.applyClickEffect(proceedButton);
    }

    // Verify OTP
    private void verifyMobileOtp() {
        String verificationCode = mobileOtpView.getText().toString().trim();
        verifyMobileVerificationCode(verificationCode);
    }

    // Match Verification Code
    private void verifyMobileVerificationCode(String verificationCode) {
        try {
            // Any exception while building the credential is shown as an invalid OTP warning.
            PhoneAuthCredential credential = PhoneAuthProvider.getCredential(mobileVerificationId, verificationCode);
            mobileSignInWithPhoneAuthCredential(credential);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(CustomerVerifyOTP.this, ResultCodes.WARNING, getResources().getString(R.string.please_enter_valid_otp));
        }
    }

    // Sign In (Verify OTP)
    private void mobileSignInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        try {
            // The listener is tied to this activity's lifecycle, and the outcome is handled in
            // CustomerOtpVerifyResultListener.
            auth.signInWithCredential(credential).addOnCompleteListener(this, new CustomerOtpVerifyResultListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Send OTP to mobile number
    private void sendMobileVerificationCode(String mobileNumber) {
        try {
            // The stored digits are sent with "+91" in front; the flag is set only if the call
            // does not throw.
            PhoneAuthProvider.getInstance().verifyPhoneNumber("+91" + mobileNumber, 60L, TimeUnit.SECONDS, CustomerVerifyOTP.this, mobileCallbacks);
            verifyInProgress = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Resend OTP to mobile number
    public void onResendMobileCodeClick(View view) {
        // Clears the entry and the flag first, so a code accepted earlier cannot carry over to the
        // new request.
        mobileOtpValid = false;
        mobileOtpView.setText("");
        try {
            PhoneAuthProvider.getInstance().verifyPhoneNumber("+91" + mobile, 60L, TimeUnit.SECONDS, CustomerVerifyOTP.this, mobileCallbacks, mobileResendToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears any earlier email entry and validity, then marks the pending request as a send, so
     * the reply is read as a code or an error status.
     */
    public final void sendEmailOtp() {
        emailOtpValid = false;
        emailOtpView.setText("");
        HashMap<String, String> emailData = new HashMap<>();
        emailData.put("email", AppUtils.encrypt(email));
        otpRequestState = stateSendOtp;
        new ApiCall(this, this, ApiUrls.SEND_EMAIL_OTP, emailData, this, true).send();
    }

    public void onResendEmailCodeClick(View view) {
        sendEmailOtp();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Handles the action bar's up arrow the same way as the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onVerifyOTPClick(View view) {
        // Mobile is checked before email, so only one warning appears per click.
        if (!mobileOtpValid) {
            AppUtils.showToast(this, ResultCodes.WARNING, getResources().getString(R.string.please_enter_valid_mobile_otp));
        }
        else if (!emailOtpValid) {
            AppUtils.showToast(this, ResultCodes.WARNING, getResources().getString(R.string.please_enter_valid_email_otp));
        }
        else if (emailOtpValid && mobileOtpValid) {
            HashMap<String, String> details = new HashMap<>();
            // Keys are sent as they are; each value is passed through AppUtils.encrypt.
            for (String key : customerDetails.keySet()) {
                details.put(key, AppUtils.encrypt(customerDetails.get(key)));
            }
            // Set before sending, so onResult reads the reply as the registration outcome.
            otpRequestState = stateVerify;
            new ApiCall(this, this, ApiUrls.REGISTER_CUSTOMER, details, this, true).send();
        }
    }

    public boolean verifyInProgress = false;

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the expected email code and the verification id lets a recreated activity check
        // both codes without sending them again.
        outState.putBoolean("key_verify_in_progress", verifyInProgress);
        outState.putString("key_expected_email_otp", expectedEmailOtp);
        outState.putString("key_mobile_verification_id", mobileVerificationId);
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        verifyInProgress = savedInstanceState.getBoolean("key_verify_in_progress");
        // Falls back to "" when the key is absent, which keeps the email comparison from failing
        // on null.
        expectedEmailOtp = savedInstanceState.getString("key_expected_email_otp", "");
        mobileVerificationId = savedInstanceState.getString("key_mobile_verification_id");
    }

    @Override
    protected void onDestroy() {
        // Both timers were given this activity, so each is cancelled here if it was ever started.
        if (mobileTimer != null) {
            mobileTimer.cancel();
        }
        if (emailTimer != null) {
            emailTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public final void onResult(String result, boolean isError) {
        // Replies flagged as errors get no handling in this method.
        if (isError == false) {
            if (otpRequestState.compareTo(stateSendOtp) == 0) {
                // The replies "0" to "3" each show an error toast; any other string is taken as
                // the code itself, e.g. a reply of "482913" becomes expectedEmailOtp and starts
                // the email countdown.
                if (result.equals("0")) {
                    AppUtils.showToast(this, ResultCodes.ERROR, getResources().getString(R.string.regenerate_otp));
                } else if (result.equals("1")) {
                    AppUtils.showToast(this, ResultCodes.WARNING, getResources().getString(R.string.please_enter_valid_email_id));
                } else if (result.equals("2")) {
                    AppUtils.showToast(this, ResultCodes.WARNING, getResources().getString(R.string.please_enter_email_id));
                } else if (result.equals("3")) {
                    AppUtils.showToast(this, ResultCodes.ERROR, getResources().getString(R.string.company_email_id_not_found));
                } else {
                    expectedEmailOtp = result;
                    emailCountText.setText("60");
                    resendEmailText.setVisibility(View.GONE);
                    emailResendLayout.setVisibility(View.VISIBLE);
                    emailTimer = new CustomerOtpTimer(CustomerVerifyOTP.this, resendTimeoutMillis);
                    emailTimer.start();
                }
            } else if (otpRequestState.compareTo(stateVerify) == 0) {
                // The reply is compared with the string forms of ResponseCode; any other reply
                // shows nothing.
                if (result.equals(ResponseCode.SUCCESS.toString())) {
                    AppUtils.showToast(this, ResultCodes.SUCCESS, getResources().getString(R.string.registration_successful));
                    // Returns RESULT_OK to the caller, so the screen that started this one can
                    // react to a finished registration.
                    setResult(RESULT_OK, new Intent(CustomerVerifyOTP.this, CustomerRegistration.class));
                    finish();
                } else if (result.equals(ResponseCode.FAILURE.toString())) {
                    AppUtils.showToast(this, ResultCodes.WARNING, getResources().getString(R.string.registration_failed));
                }
            }
        }
    }
}
