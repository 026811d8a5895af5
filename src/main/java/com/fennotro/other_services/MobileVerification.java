/*
 * Collects a mobile number, checks it and the terms checkbox, and sends it to the OTP endpoint.
 * Depending on the reply, it opens the Firebase verification screen with the number or reports
 * that the number is already registered. The linked terms text on the checkbox opens a web view of
 * the terms page. requestState, set just before the request, picks which branch of onResult reads
 * the reply.
 */
package com.fennotro.other_services;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ResponseCode;
import app.core.ResultCodes;
import app.core.ViewUtils;


import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.WebViewActivity;
import com.fennotro.shreerecharge.R;

import java.util.HashMap;
import app.core.ApiUrls;
import app.core.AppConstants;
import app.core.AppUtils;
import app.util.InputUtils;

public class MobileVerification extends AppCompatActivity implements ApiResponseListener {

    /**
     * Records which request was sent last; onResult compares it with the constants below, and 0
     * means none yet.
     */
    public Integer requestState = 0;
    public final Integer stateSendOtp = 1, stateVerifyFirebase = 2;

    public TextInputEditText mobileInput;
    public Button sendButton;
    public CheckBox termsCheckBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_verification);

        mobileInput = findViewById(R.id.txtMobileNumber);
        sendButton = findViewById(R.id.btnSend);
        termsCheckBox = findViewById(R.id.cbTerms);

        String terms = "";

        // The link text is chosen by language code: "hi" and "mr" get their own wording, and any
        // other code falls back to English.
        if (AppUtils.getLanguage(this).equals("hi")) {
            terms = "नियम और शर्तों";
        } else if (AppUtils.getLanguage(this).equals("mr")) {
            terms = "अटी व शर्तींशी";
        } else {
            terms = "Terms and Conditions";
        }

        // Tapping the linked text opens WebViewActivity with a localized title and the terms URL
        // as extras.
        AppUtils.linkTextToCheckBox(termsCheckBox, new Pair[]{new Pair<>(terms, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MobileVerification.this, WebViewActivity.class);
                intent.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
                intent.putExtra("Url", AppConstants.TERMS_URL);
                startActivity(intent);
            }
        })});

        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit, so the error stays visible while typing as long as the
                // number is invalid, and focus is pulled back to the field each time.
                if (! InputUtils.isValidMobile(mobileInput)) {
                    mobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileInput.requestFocus();
                }
            }
        });

        ViewUtils.applyClickEffect(sendButton);
    }

    /**
     * Checks run in order: empty, then length 10 together with isValidMobile, then the terms box.
     * For example, "98765" fails the length test and never reaches the terms check. Only when all
     * pass is the number sent.
     */
    public void onSendClick(View view) {
        Boolean allow = Boolean.TRUE;
        if (InputUtils.textEquals(mobileInput, "")) {
            allow = Boolean.FALSE;
            mobileInput.setError(getResources().getString(R.string.please_enter_mobile_number));
            mobileInput.requestFocus();
        } else if (InputUtils.getTextLength(mobileInput) != 10 || ! InputUtils.isValidMobile(mobileInput)) {
            allow = Boolean.FALSE;
            mobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            mobileInput.requestFocus();
        } else {
            if (! termsCheckBox.isChecked()) {
                allow = Boolean.FALSE;
                Integer messageType = ResultCodes.WARNING;
                AppUtils.showMessage(MobileVerification.this, getResources().getString(R.string.please_check_terms_and_conditions));
            }
        }

        if (allow) {
            HashMap<String, String> params = new HashMap<>();
            InputUtils.putText(mobileInput, params, "mobile");
            // The Firebase state is set before sending, so the reply is handled by the
            // FIREBASE_VERIFY and MOBILE_EXISTS branch of onResult.
            requestState = stateVerifyFirebase;
            new ApiCall(MobileVerification.this, MobileVerification.this, ApiUrls.SEND_OTP, params, MobileVerification.this, Boolean.TRUE).send();
        }
    }

    /**
     * Error replies are dropped, and replies matching none of the expected codes also do nothing,
     * leaving the user on this screen.
     */
    @Override
    public void onResult(String result, boolean isError) {
        if (! isError) {
            if (requestState.compareTo(stateSendOtp) == 0) {
                if (result.equals("1")) {
                    Integer messageType = ResultCodes.INFO;
                    AppUtils.showMessage(MobileVerification.this, getResources().getString(R.string.regenerate_otp));
                } else {
                    Intent mobileVerifyIntent = new Intent(MobileVerification.this, VerifyMobileOTP.class);
                    String mobileNumber = mobileInput.getText().toString().trim();
                    mobileVerifyIntent.putExtra("MobileNumber", mobileNumber);
                    mobileVerifyIntent.putExtra("OTP", result);
                    startActivity(mobileVerifyIntent);
                    finish();
                }
            } else if (requestState.compareTo(stateVerifyFirebase) == 0) {
                // On FIREBASE_VERIFY the trimmed number is passed on and this screen is finished,
                // so going back from the next screen skips it.
                if (result.equals(ResponseCode.FIREBASE_VERIFY.toString())) {
                    Intent verifyMobileIntent = new Intent(MobileVerification.this, VerifyFirebaseMobileOTP.class);
                    String mobileNumber = mobileInput.getText().toString().trim();
                    verifyMobileIntent.putExtra("MobileNumber", mobileNumber);
                    startActivity(verifyMobileIntent);
                    finish();
                } else if (result.equals(ResponseCode.MOBILE_EXISTS.toString())) {
                    Integer messageType = ResultCodes.INFO;
                    AppUtils.showMessage(MobileVerification.this, getResources().getString(R.string.mobile_number_already_exists));
                }
            }
        }
    }
}
