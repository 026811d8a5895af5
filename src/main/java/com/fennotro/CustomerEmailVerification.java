/*
 * Collects an email address during sign-up, checks it with the server and moves on to OTP entry.
 * onSendClick validates the field and posts it to ApiUrls.verifyEmail; on success, onResult calls
 * sendEmailOtp, which posts the same address to ApiUrls.sendEmailOtp. Both replies arrive at the
 * one onResult, so requestState records which request is outstanding and selects the branch that
 * reads the reply. The mobile number and refer code from the launching intent are passed on to the
 * next screen.
 */
package com.fennotro;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ResponseCode;
import app.core.ViewUtils;

import com.fennotro.shreerecharge.R;

import java.util.HashMap;

import org.json.JSONObject;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.InputUtils;

public class CustomerEmailVerification extends AppCompatActivity implements ApiResponseListener {

    public EditText emailField;
    public Button sendButton;
    public String mobileNumber = "";
    /**
     * Holds one of the state constants below and is set just before each request so onResult can
     * tell replies apart. It starts at 0, which matches no branch.
     */
    public Integer requestState = 0;
    public final Integer checkEmailState = 3;
    public final Integer sendOtpState = 4;
    public final Integer verifyRegistrationState = 1;
    public String referCode = "";

    public void sendEmailOtp() {
        HashMap<String, String> postData = new HashMap<>();
        InputUtils.putText(emailField, postData, "email");

        // The state must be set before send so that the reply is read by the checkEmailState
        // branch.
        requestState = checkEmailState;
        ApiCall apiCall = new ApiCall(CustomerEmailVerification.this, CustomerEmailVerification.this, ApiUrls.sendEmailOtp, postData, CustomerEmailVerification.this, true);
        apiCall.send();
    }

    public void onSendClick(View v) {
        Boolean isError;

        // isError ends true only when the field is non-empty and its trimmed text matches
        // Patterns.EMAIL_ADDRESS, and only then is a request sent. Otherwise the field shows an
        // error and takes focus.
        if(InputUtils.textEquals(emailField, "")) {
            isError = false;
            emailField.setError(getResources().getString(R.string.please_enter_email_id));
            emailField.requestFocus();
        } else if(!InputUtils.textEquals(emailField, "")) {
            if(!Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString().trim()).matches()) {
                isError = false;
                emailField.setError(getResources().getString(R.string.please_enter_valid_email_id));
                emailField.requestFocus();
            } else {
                isError = true;
            }
        } else {
            isError = true;
        }

        if (isError) {
            HashMap<String, String> postData = new HashMap<>();
            InputUtils.putText(emailField, postData, "email");

            requestState = sendOtpState;
            ApiCall apiCall = new ApiCall(CustomerEmailVerification.this, CustomerEmailVerification.this, ApiUrls.verifyEmail, postData, CustomerEmailVerification.this, true);
            apiCall.send();
        }
    }

    @Override
    public void onResult(String result, boolean isFailed) {
        if(!isFailed) {
            if(requestState.compareTo(checkEmailState) == 0) {
                // Replies 0 to 3 are status codes shown as messages. Any other reply is taken as
                // the OTP itself and forwarded with the trimmed address, so a reply of "4821"
                // opens the OTP screen with OTP 4821.
                if (result.equals("0")) {
                    AppUtils.showMessage(CustomerEmailVerification.this, getResources().getString(R.string.regenerate_otp));
                } else if (result.equals("1")) {
                    AppUtils.showMessage(CustomerEmailVerification.this, getResources().getString(R.string.please_enter_valid_email_id));
                } else if (result.equals("2")) {
                    AppUtils.showMessage(CustomerEmailVerification.this, getResources().getString(R.string.please_enter_email_id));
                } else if (result.equals("3")) {
                    AppUtils.showMessage(CustomerEmailVerification.this, getResources().getString(R.string.company_email_id_not_found));
                } else {
                    Intent intent = new Intent(CustomerEmailVerification.this, CustomerVerifyEmailOTP.class);
                    intent.putExtra("MobileNumber", mobileNumber);
                    intent.putExtra("EmailID", emailField.getText().toString().trim());
                    intent.putExtra("OTP", result);
                    intent.putExtra("ReferCode", referCode);
                    startActivity(intent);
                    finish();
                }
            } else if (requestState.compareTo(sendOtpState) == 0) {
                // Replies are compared with the string form of the ResponseCode values; any reply
                // other than these two is ignored.
                if (result.equals(ResponseCode.SUCCESS.toString())) {
                    sendEmailOtp();
                } else if (result.equals(ResponseCode.ALREADY_EXISTS.toString())) {
                    AppUtils.showMessage(CustomerEmailVerification.this, getResources().getString(R.string.email_id_already_exists));
                }
            } else if (requestState.compareTo(verifyRegistrationState) == 0) {
                try {
                    // Expects a JSON object whose email_verification field is "1" to request an
                    // OTP. Any other value skips the OTP and opens Registration directly; a parse
                    // failure is only printed.
                    JSONObject mainObject = new JSONObject(result);
                    String isVerificationRequired = mainObject.getString("email_verification");

                    if (isVerificationRequired.equals("1")) {
                        sendEmailOtp();
                    } else {
                        Intent intent = new Intent(CustomerEmailVerification.this, Registration.class);
                        intent.putExtra("MobileNumber", mobileNumber);
                        intent.putExtra("EmailID", emailField.getText().toString().trim());
                        intent.putExtra("ReferCode", referCode);
                        startActivity(intent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_email_verification);

        emailField = findViewById(R.id.txtEmailID);
        sendButton = findViewById(R.id.btnSend);

        Intent intent = getIntent();
        // Both extras must be present for either to be read; otherwise mobileNumber and referCode
        // stay empty strings.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("ReferCode")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            referCode = intent.getStringExtra("ReferCode");
        }

        ViewUtils.applyClickEffect(sendButton);
    }
}
