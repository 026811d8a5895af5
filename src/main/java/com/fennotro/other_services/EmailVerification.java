/*
 * Collects an email address and starts verifying it by OTP. onSendClick validates the address and
 * asks the server whether it is free; if it is, submitEmail requests the OTP. A successful send
 * opens VerifyEmailOTP with the mobile number, the address and the returned value. Both requests
 * share onResult, which reads requestType, set just before each send, to know which reply has
 * arrived. The mobile number comes from the MobileNumber extra and is passed on unchanged.
 */
package com.fennotro.other_services;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import app.core.AppUtils;
import app.core.ResponseCode;
import app.core.ResultCodes;
import app.core.ViewUtils;

import com.fennotro.shreerecharge.R;

import java.util.HashMap;

import org.json.JSONObject;
import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.util.InputUtils;

public class EmailVerification extends AppCompatActivity implements ApiResponseListener {

    public EditText emailInput;
    public Button sendButton;

    /**
     * Stays empty when the caller gives no MobileNumber extra, and in that case it is forwarded
     * empty.
     */
    public String mobileNumber = "";
    public Integer requestType = 0;
    /**
     * These are tags for requestType; their numbers only need to differ from one another.
     */
    public final Integer ACTION_SEND = 3, ACTION_VERIFY = 4, ACTION_CHECK = 1;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_verification);

        emailInput = findViewById(R.id.txtEmailID);
        sendButton = findViewById(R.id.btnSend);

        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
        }

        ViewUtils.applyClickEffect(sendButton);
    }

    public void onSendClick(View view) {
        Boolean isValidate;
        // Empty input gets the enter-email error. Non-empty input that fails the platform email
        // pattern, such as abc, gets the valid-email error.
        if (InputUtils.textEquals(emailInput, "")) {
            isValidate = false;
            emailInput.setError(getResources().getString(R.string.please_enter_email_id));
            emailInput.requestFocus();
        } else if (!InputUtils.textEquals(emailInput, "") && !Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString().trim()).matches()) {
            isValidate = false;
            emailInput.setError(getResources().getString(R.string.please_enter_valid_email_id));
            emailInput.requestFocus();
        } else {
            isValidate = true;
        }

        if (isValidate) {
            HashMap<String, String> data = new HashMap<>();
            InputUtils.putText(emailInput, data, "email");

            // The availability check comes first; the OTP is requested only once onResult sees
            // EMAIL_AVAILABLE.
            requestType = ACTION_VERIFY;
            new ApiCall(EmailVerification.this, this, ApiUrls.VERIFY_EMAIL, data, this, true).send();
        }
    }

    /**
     * Reads the field text again, so the address sent is whatever the field holds when the check
     * reply arrives.
     */
    public final void submitEmail() {
        HashMap<String, String> data = new HashMap<>();
        InputUtils.putText(emailInput, data, "email");

        requestType = ACTION_SEND;
        new ApiCall(EmailVerification.this, this, ApiUrls.SEND_EMAIL, data, this, true).send();
    }

    @Override
    public final void onResult(String result, boolean hasError) {
        if (!hasError) {
            if (requestType.compareTo(ACTION_SEND) == 0) {
                // Replies 0 to 3 are status codes, each mapped to a message; any other reply is
                // taken as the OTP itself.
                if (result.equals("0")) {
                    Integer flag = ResultCodes.WARNING;
                    AppUtils.showMessage(EmailVerification.this, getResources().getString(R.string.regenerate_otp));
                } else if (result.equals("1")) {
                    Integer flag = ResultCodes.ERROR;
                    AppUtils.showMessage(EmailVerification.this, getResources().getString(R.string.please_enter_valid_email_id));
                } else if (result.equals("2")) {
                    Integer flag = ResultCodes.ERROR;
                    AppUtils.showMessage(EmailVerification.this, getResources().getString(R.string.please_enter_email_id));
                } else if (result.equals("3")) {
                    Integer flag = ResultCodes.WARNING;
                    AppUtils.showMessage(EmailVerification.this, getResources().getString(R.string.company_email_id_not_found));
                } else {
                    // The returned value is passed as the OTP extra and this screen closes, so
                    // going back from the OTP screen skips it.
                    Intent intent = new Intent(EmailVerification.this, VerifyEmailOTP.class);
                    intent.putExtra("MobileNumber", mobileNumber);
                    intent.putExtra("EmailID", emailInput.getText().toString().trim());
                    intent.putExtra("OTP", result);
                    startActivity(intent);
                    finish();
                }
            } else if (requestType.compareTo(ACTION_VERIFY) == 0) {
                // A reply that is neither available nor exists is ignored.
                if (result.equals(ResponseCode.EMAIL_AVAILABLE.toString())) {
                    submitEmail();   // Email is available to register
                } else if (result.equals(ResponseCode.EMAIL_EXISTS.toString())) {
                    Integer flag = ResultCodes.WARNING;
                    AppUtils.showMessage(EmailVerification.this, getResources().getString(R.string.email_id_already_exists));
                }
            } else if (requestType.compareTo(ACTION_CHECK) == 0) {
                // When dt_email_verification is 1, the OTP is sent; any other value skips
                // verification and opens MemberRegistration with the number and address.
                try {
                    JSONObject object = new JSONObject(result);

                    String flag = object.getString("dt_email_verification"); // "1" means email verification is required
                    if (flag.equals("1")) {
                        submitEmail();
                    } else {
                        Intent intent = new Intent(EmailVerification.this, MemberRegistration.class);
                        intent.putExtra("MobileNumber", mobileNumber);
                        intent.putExtra("EmailID", emailInput.getText().toString().trim());
                        startActivity(intent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
