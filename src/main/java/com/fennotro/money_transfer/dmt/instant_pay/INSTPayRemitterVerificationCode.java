/*
 * Reads a six-character OTP from an in-app keyboard and sends it for one of two checks: verifying
 * a remitter's mobile number, or confirming that a beneficiary is deleted. onCreate reads the
 * launching intent to pick the mode. It always sets remitterId, then either mobileNumber with the
 * isRegistration flag, or beneficiaryId with deleteBeneficiary. Both the OTP view's completion
 * listener and the keyboard's submit callback call verifyOtp, which builds the request for the
 * chosen mode. On success, onResult finishes with RESULT_OK, so the launching screen resumes
 * through its own onActivityResult.
 */
package com.fennotro.money_transfer.dmt.instant_pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.SimpleListener;

import com.mukesh.OtpView;
import com.fennotro.shreerecharge.R;
import com.fennotro.views.InAppKeyboard;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppConstants;
import app.core.ResultCodes;
import app.core.AppUtils;
import app.util.InputUtils;
import app.ui.KeyboardSuppressTouchListener;

public class INSTPayRemitterVerificationCode extends AppCompatActivity implements SimpleListener, ApiResponseListener {

    public static final int ZERO = 0;
    public OtpView otpView;
    public InAppKeyboard keyboard;
    public TextView messageView;
    /**
     * These are filled from intent extras in onCreate. verifyOtp always sends remitterId, plus
     * either mobileNumber or beneficiaryId depending on the mode.
     */
    public String mobileNumber, remitterId, beneficiaryId;
    /**
     * deleteBeneficiary chooses the beneficiary endpoint. isRegistration only changes which class
     * the result intent in onResult names.
     */
    public Boolean deleteBeneficiary = false, isRegistration = false;

    public void verifyOtp() {
        Boolean cancel = false;
        View focusView = null;
        // An empty OTP and a wrong-length OTP give the same toast. For example, a 4-digit entry
        // fails the length-6 check.
        if (otpView.getText().toString().trim().equals("")) {
            cancel = true;
            focusView = otpView;
            Integer failureCode = ResultCodes.ERROR;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_otp));
        } else if (InputUtils.getTextLength(otpView) != 6) {
            cancel = true;
            focusView = otpView;
            Integer failureCode = ResultCodes.ERROR;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_otp));
        }

        if (cancel) {
            assert focusView != null;
            focusView.requestFocus();
        } else {
            String url;
            HashMap<String, String> params = new HashMap<>();
            // remitterid and otp are sent in both modes.
            params.put("remitterid", AppUtils.encode(remitterId));
            params.put("otp", AppUtils.encode(otpView.getText().toString().trim()));

            // Delete mode sends beneficiaryid to the beneficiary OTP endpoint. Otherwise
            // mobile_number goes to the remitter OTP endpoint.
            if (deleteBeneficiary) {
                params.put("beneficiaryid", AppUtils.encode(beneficiaryId));
                url = ApiUrls.BENEFICIARY_OTP_VERIFY;
            } else {
                params.put("mobile_number", AppUtils.encode(mobileNumber));
                url = ApiUrls.REMITTER_OTP_VERIFY;
            }

            ApiCall apiObject = new ApiCall(this, this, url, params, this, true);
            apiObject.send();
        }
    }

    @Override
    public void onResult(String result, boolean isException) {
        if(!isException) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");

                Integer responseCode = ResultCodes.INFO;
                AppUtils.showToast(this, message);

                // Any status other than "1" only shows the message and keeps the screen open so
                // another OTP can be entered.
                if(status.equals("1")) {

                    Intent intent;
                    // A delete confirmation needs no remitter data from the reply, so the screen
                    // closes at once.
                    if (deleteBeneficiary) {
                        intent = new Intent(INSTPayRemitterVerificationCode.this, INSTPayBeneficiaries.class);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        JSONObject remitterJSONObject = jsonObject.getJSONObject("data")
                                .getJSONObject("remitter");
                        String id = remitterJSONObject.getString("id");
                        String isVerified = remitterJSONObject.getString("is_verified");

                        // If is_verified is not "1", the screen stays open even though the status
                        // was "1".
                        if (isVerified.equals("1")) {
                            if (isRegistration) {
                                // The intent only carries RESULT_OK back to the caller, and its
                                // target class is never started.
                                intent = new Intent(INSTPayRemitterVerificationCode.this, INSTPayRemitterRegistration.class);
                            } else {
                                intent = new Intent(INSTPayRemitterVerificationCode.this, INSTPayMobileVerification.class);
                            }
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instpay_remitter_verification_code);

        otpView = findViewById(R.id.otp_view);
        keyboard = findViewById(R.id.keyboard);
        messageView = findViewById(R.id.tvMessage);

        otpView.setOnTouchListener(new KeyboardSuppressTouchListener());

        // The OTP is typed through the in-app keyboard instead of the system one
        InputConnection inputConnection = otpView.onCreateInputConnection(new EditorInfo());
        // setSubmitListener(this) registers this activity, whose onComplete runs verifyOtp.
        keyboard.setInputConnection(inputConnection);
        keyboard.setSubmitListener(this);

        Intent intent = getIntent();
        // Without RemitterID no extras are read, so every field stays unset and deleteBeneficiary
        // stays false.
        if(intent.hasExtra("RemitterID")) {
            remitterId = intent.getStringExtra("RemitterID");

            // MobileNumber takes precedence: when it is present, the beneficiary extras are not
            // read at all.
            if (intent.hasExtra("MobileNumber")) {
                mobileNumber = intent.getStringExtra("MobileNumber");
                messageView.setText(getResources().getString(R.string.verification_code_msg) + " " + mobileNumber);

                if (intent.hasExtra("isRegistration")) {
                    isRegistration = intent.getBooleanExtra("isRegistration", false);
                }
            } else if(intent.hasExtra("BeneficiaryID") && intent.hasExtra("isDeleteBeneficiary")) {
                beneficiaryId = intent.getStringExtra("BeneficiaryID");
                messageView.setText(getResources().getString(R.string.verification_code_msg) + " " + getResources().getString(R.string.mobile_number));

                deleteBeneficiary = intent.getBooleanExtra("isDeleteBeneficiary", false);
            }
        }

        // Calls verifyOtp when the OtpView library signals completion. This is a second route into
        // verifyOtp besides the keyboard's submit.
        otpView.setOtpCompletionListener(otp -> verifyOtp());
    }

    @Override
    public void onComplete() {
        verifyOtp();
    }
}
