/*
 * Takes the remitter's mobile number from an in-app keyboard and checks it with the server before
 * the transfer screens. The keyboard's submit calls onComplete, which validates the input, and
 * then verifyMobile sends the check. onApiResponse routes the answer to the beneficiary list, the
 * registration screen or the verification code screen. Registration and verification start with
 * request code 1234, and an OK result repeats the check, so a newly registered or verified
 * remitter moves on to the list. The bank and UPI flags from the launching intent are passed
 * through to the list screen.
 */
package com.fennotro.money_transfer.dmt.instant_pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import app.core.AppUtils;
import app.core.ResponseCode;
import app.core.SimpleListener;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.WebViewActivity;
import com.fennotro.money_transfer.dmt.instant_pay.data.INSTPayBeneficiary;
import com.fennotro.shreerecharge.R;
import com.fennotro.views.InAppKeyboard;

import java.util.ArrayList;
import java.util.HashMap;

import remitter.RemitterCallback;

import app.paymentlog.ResponseHandler;
import app.core.ApiUrls;
import app.core.AppConstants;
import app.util.InputUtils;
import app.ui.KeyboardSuppressTouchListener;

public class INSTPayMobileVerification extends AppCompatActivity implements SimpleListener, RemitterCallback {
    public TextInputEditText mobileInput;
    public InAppKeyboard keyboard;
    public CheckBox termsCheckBox;
    /**
     * Copied from the launching intent and passed on to the beneficiary list and its add screen.
     */
    public Boolean bankTransferEnabled = false, upiTransferEnabled = false;

    /**
     * Runs when the in-app keyboard submits, as set in onCreate. Checks stop at the first failure
     * and show one toast: first an empty field, then a number that is not 10 characters or fails
     * isValidMobile, then an unchecked terms box. Example: "98765" fails on length, so the terms
     * box is never checked.
     */
    @Override
    public void onComplete() {
        Boolean isValid = true;
        if (InputUtils.textEquals(mobileInput, "")) {
            isValid = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_mobile_number));
        } else if (InputUtils.getTextLength(mobileInput) != 10 || !InputUtils.isValidMobile(mobileInput)) {
            isValid = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_mobile_number));
        } else if (!termsCheckBox.isChecked()) {
            isValid = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_check_terms_and_conditions));
        }

        if (isValid) {
            verifyMobile();
        }
    }

    @Override
    public void onApiResponse(String responseCode, String remitterId, String isVerified, String name, String mobile, String total, String consumed,
                              String remaining, ArrayList<INSTPayBeneficiary> beneficiaries, String imps, String neft) {
        // A found remitter with isVerified "1" opens the beneficiary list with every extra that
        // screen needs. This screen is then finished, so going back skips it.
        if (responseCode.equals(ResponseCode.REMITTER_FOUND.toString())) {
            // A found remitter whose isVerified is not "1" leaves this screen as it is.
            if (isVerified.equals("1")) {
                Intent intent = new Intent(INSTPayMobileVerification.this, INSTPayBeneficiaries.class);
                intent.putExtra("name", name);
                intent.putExtra("mobile", mobile);
                intent.putExtra("total", total);
                intent.putExtra("consumed", consumed);
                intent.putExtra("remaining", remaining);
                intent.putExtra("beneficiaryList", beneficiaries);
                intent.putExtra("imps", imps);
                intent.putExtra("neft", neft);
                intent.putExtra("remitter_id", remitterId);
                intent.putExtra("bank_mt", bankTransferEnabled);
                intent.putExtra("upi_mt", upiTransferEnabled);
                startActivity(intent);
                finish();
            }
        } else if (responseCode.equals(ResponseCode.NO_ACTION.toString())) {
            // Do Nothing
        } else if (responseCode.equals(ResponseCode.REMITTER_NOT_REGISTERED.toString())) {
            // Both follow-up screens use request code 1234, and onActivityResult answers that code
            // by checking the number again.
            Intent intent = new Intent(INSTPayMobileVerification.this, INSTPayRemitterRegistration.class);
            intent.putExtra("MobileNumber", mobileInput.getText().toString().trim());
            startActivityForResult(intent, 1234);
        } else if (responseCode.equals(ResponseCode.REMITTER_NOT_VERIFIED.toString())) {
            Intent intent = new Intent(INSTPayMobileVerification.this, INSTPayRemitterVerificationCode.class);
            intent.putExtra("RemitterID", remitterId);
            intent.putExtra("MobileNumber", mobileInput.getText().toString().trim());
            startActivityForResult(intent, 1234);
        }
    }

    public void verifyMobile() {
        // Sends the trimmed, encrypted number to the remitter check endpoint, with this activity
        // passed as both context and listener.
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile_number", AppUtils.encrypt(mobileInput.getText().toString().trim()));
        new ResponseHandler(INSTPayMobileVerification.this, this, ApiUrls.CHECK_REMITTER, map, this, true, 4).execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result reruns the check; a cancelled registration or verification leaves the
        // user on this screen.
        if (requestCode == 1234 && resultCode == Activity.RESULT_OK) {
            verifyMobile();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instpay_mobile_verification);

        mobileInput = findViewById(R.id.txtMobileNumber);
        keyboard = findViewById(R.id.keyboard);
        termsCheckBox = findViewById(R.id.cbTerms);

        // Typed input reaches the field through the InputConnection given to the in-app keyboard
        // below, while these settings keep the field's text selectable.
        mobileInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
        mobileInput.setTextIsSelectable(true);
        mobileInput.setOnTouchListener(new KeyboardSuppressTouchListener());
        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-validates after every change and marks the field with an error whenever
                // isValidMobile fails.
                if (!InputUtils.isValidMobile(mobileInput)) {
                    mobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileInput.requestFocus();
                }
            }
        });

        // The keyboard writes into the field through this connection and calls onComplete on
        // submit.
        InputConnection ic = mobileInput.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(ic);
        keyboard.setSubmitListener(this);

        Intent intent = getIntent();

        // Each flag is read on its own, so both modes can be true.
        if(intent.hasExtra("bank_mt")) {
            bankTransferEnabled = intent.getBooleanExtra("bank_mt", false);
        }
        if(intent.hasExtra("upi_mt")) {
            upiTransferEnabled = intent.getBooleanExtra("upi_mt", false);
        }

        // The linked phrase follows the app language, and English is used for any language other
        // than hi and mr.
        String termsAndConditions;
        if (AppUtils.getLanguage(this).equals("hi")) {
            termsAndConditions = "नियम और शर्तों";
        } else if (AppUtils.getLanguage(this).equals("mr")) {
            termsAndConditions = "अटी व शर्तींशी";
        } else {
            termsAndConditions = "Terms and Conditions";
        }

        // Tapping the linked phrase in the checkbox label opens the terms page in WebViewActivity.
        AppUtils.linkTextToCheckBox(termsCheckBox, new Pair[]{
                new Pair<>(termsAndConditions, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(INSTPayMobileVerification.this, WebViewActivity.class);
                        intent.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
                        intent.putExtra("Url", AppConstants.TERMS_URL);
                        startActivity(intent);
                    }
                })});
    }
}
