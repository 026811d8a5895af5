/*
 * Collects the user's mobile number during sign-up, possibly with a refer code taken from an
 * incoming dynamic link, and sends it for verification. onCreate closes the screen when saved
 * login details exist and otherwise reads any pending dynamic link. onSendClick validates the
 * number and posts it to ApiUrls.verifyMobile, and onResult opens CustomerVerifyMobileOTP on
 * success. referCode is shared state: the link listener fills it and the success path carries it
 * forward in the intent.
 */
package com.fennotro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ResponseCode;
import app.core.ViewUtils;

import com.fennotro.shreerecharge.R;

import java.util.HashMap;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.InputUtils;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

public class CustomerMobileVerification extends AppCompatActivity implements ApiResponseListener {

    public EditText mobileField;
    public Button sendButton;
    public Integer requestState = 0;
    public final Integer sendOtpState = 2;
    public LinearLayout referLayout;
    public TextView referMessage;
    /**
     * Stays empty unless a dynamic link supplies a referrer value before the number is sent.
     */
    public String referCode = "";

    @Override
    public void onResult(String result, boolean isFailed) {
        if(!isFailed) {
            // Only the verifyMobile reply is expected, so requestState is checked against
            // sendOtpState alone. Failed calls and other replies leave the screen as it is.
            if (requestState.compareTo(sendOtpState) == 0) {
                if (result.equals(ResponseCode.SUCCESS.toString())) {
                    Intent intent = new Intent(CustomerMobileVerification.this, CustomerVerifyMobileOTP.class);
                    InputUtils.putTextExtra(mobileField, intent, "MobileNumber");
                    intent.putExtra("ReferCode", referCode);
                    startActivity(intent);
                    finish();
                } else if (result.equals(ResponseCode.ALREADY_EXISTS.toString())) {
                    AppUtils.showMessage(CustomerMobileVerification.this, getResources().getString(R.string.mobile_number_already_exists));
                }
            }
        }
    }

    public void onSendClick(View v) {
        Boolean isError;

        if(InputUtils.textEquals(mobileField, "")) {
            isError = false;
            mobileField.setError(getResources().getString(R.string.please_enter_mobile_number));
            mobileField.requestFocus();
        } else if(InputUtils.getTextLength(mobileField) != 10 || !InputUtils.isValidMobile(mobileField)) {
            isError = false;
            mobileField.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            mobileField.requestFocus();
        } else {
            isError = true;
        }

        if (isError) {
            HashMap<String, String> postData = new HashMap<>();
            InputUtils.putText(mobileField, postData, "mobile");

            requestState = sendOtpState;
            // requestState is set before sending so the reply reaches the sendOtpState branch.
            ApiCall apiCall = new ApiCall(CustomerMobileVerification.this, CustomerMobileVerification.this, ApiUrls.verifyMobile, postData, CustomerMobileVerification.this, true);
            apiCall.send();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_mobile_verification);

        mobileField = findViewById(R.id.txtMobileNumber);
        sendButton = findViewById(R.id.btnSend);

        referLayout = findViewById(R.id.refer_layout);
        referMessage = findViewById(R.id.tvReferMessage);

        SharedPreferences sharedPreferences = getSharedPreferences("login_pref", Context.MODE_PRIVATE);
        SharedPreferences googlesharedpreferences = getSharedPreferences("google_login_pref", Context.MODE_PRIVATE);
        // A saved username and password, or a saved Google email and pass, means the user is
        // already signed in. finish does not end onCreate, so the text watcher and click effect
        // below are still attached.
        if ((sharedPreferences.contains("username") && (sharedPreferences.contains("password"))) || (googlesharedpreferences.contains("email") && googlesharedpreferences.contains("pass"))) {
            finish();
        } else {
            try {
                // getDynamicLink resolves asynchronously. The listener is bound to this activity
                // and may receive null when the launch carried no link.
                FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent()).addOnSuccessListener(this, new OnSuccessListener() {
                    @Override
                    public void onSuccess(Object result) {
                        PendingDynamicLinkData pendingDynamicLinkData = (PendingDynamicLinkData) result;
                        Uri deepLink = null;
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                        }

                        if (deepLink != null) {
                            // getBooleanQueryParameter is false when referrer is absent or equals
                            // false or 0, so such a value is never applied. For a link ending in
                            // ?referrer=AB12, the code AB12 is stored and the refer message is
                            // shown.
                            if(deepLink.getBooleanQueryParameter("referrer", false)) {
                                String referCodeText = deepLink.getQueryParameter("referrer");

                                if (referCodeText != null) {
                                    referCode = referCodeText;
                                    referMessage.setText(String.format(getResources().getString(R.string.refer_code_applied), referCode));
                                    referLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }).addOnFailureListener(this, new CustomerMobileVerificationFailureListener());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mobileField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void afterTextChanged(Editable s) {
                // The check runs after every edit, so the error can appear while the number is
                // still being typed if isValidMobile rejects partial input.
                if(!InputUtils.isValidMobile(mobileField)) {
                    mobileField.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileField.requestFocus();
                }
            }
        });

        ViewUtils.applyClickEffect(sendButton);
    }
}
