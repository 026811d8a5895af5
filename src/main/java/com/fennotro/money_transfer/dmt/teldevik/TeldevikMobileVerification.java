/*
 * Checks whether a mobile number belongs to a registered remitter and sends the user to the next
 * screen based on the answer. The in-app keyboard types into the number field and calls onComplete
 * on submit. onComplete validates the number and the terms checkbox, then sendOtp posts the number
 * to the remitter check URL. onResult reads the status: "1" opens the beneficiary list with the
 * remitter's details and closes this screen, and "3" opens registration for a result. When
 * registration returns OK, onActivityResult runs the same check again.
 */
package com.fennotro.money_transfer.dmt.teldevik;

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

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ResultCodes;
import app.core.SimpleListener;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.WebViewActivity;
import com.fennotro.shreerecharge.R;
import com.fennotro.views.InAppKeyboard;

import java.util.HashMap;

import org.json.JSONObject;
import app.core.ApiUrls;
import app.core.AppConstants;
import app.core.AppUtils;
import app.util.InputUtils;
import app.ui.KeyboardSuppressTouchListener;

/**
 * Acts as the keyboard's submit listener and as the listener for its own API call, so both the
 * submit and the server reply come back to this activity.
 */
public class TeldevikMobileVerification extends AppCompatActivity implements SimpleListener, ApiResponseListener {

    /**
     * Must be ticked before any request is sent; onComplete rejects the submit otherwise.
     */
    public CheckBox termsCheckBox;

    /**
     * Called when the in-app keyboard submits (registered in onCreate). The checks run in order
     * and stop at the first failure, so only one message shows per submit.
     */
    @Override
    public final void onComplete() {
        Boolean valid = true;

        if (InputUtils.textEquals(mobileNumberInput, "")) {
            valid = false;
            Integer resultCodes = ResultCodes.ERROR;
            AppUtils.showMessage(TeldevikMobileVerification.this, getResources().getString(R.string.please_enter_mobile_number));
        } else if (InputUtils.getTextLength(mobileNumberInput) != 10 || !InputUtils.isValidMobile(mobileNumberInput)) {
            valid = false;
            Integer resultCodes = ResultCodes.ERROR;
            AppUtils.showMessage(TeldevikMobileVerification.this, getResources().getString(R.string.please_enter_valid_mobile_number));
        } else if (!termsCheckBox.isChecked()) {
            valid = false;
            Integer resultCodes = ResultCodes.ERROR;
            AppUtils.showMessage(TeldevikMobileVerification.this, getResources().getString(R.string.please_check_terms_and_conditions));
        }

        // Nothing is sent unless every check above passed.
        if (valid) sendOtp();
    }

    /**
     * Posts the trimmed, encoded number to the remitter check URL with this activity as listener,
     * so the reply arrives in onResult. It also runs again after a successful registration.
     */
    public final void sendOtp() {
        HashMap<String, String> postData = new HashMap<>();
        postData.put("mobile_number", AppUtils.encode(mobileNumberInput.getText().toString().trim()));
        ApiCall apiCall = new ApiCall(TeldevikMobileVerification.this, TeldevikMobileVerification.this, ApiUrls.checkRemitterUrl, postData, this, true);
        apiCall.send();
    }

    @Override
    public final void onResult(String result, boolean isError) {
        if (!isError) {
            try {
                JSONObject object = new JSONObject(result);
                String status = object.getString("status");
                String message = object.getString("message");

                if (status.equals("1")) {
                    Integer resultCodes = ResultCodes.SUCCESS;
                    AppUtils.showMessage(TeldevikMobileVerification.this, message);
                    // The remitter details are nested two levels deep, under data then data again;
                    // a missing level throws and lands in the catch below.
                    JSONObject data = object.getJSONObject("data").getJSONObject("data");
                    String fName = data.getString("fname");
                    String lName = data.getString("lname");
                    String mobile = data.getString("mobile");
                    String limit = data.getString("bank1_limit");

                    Intent intent = new Intent(TeldevikMobileVerification.this, TeldevikBeneficiaries.class);
                    intent.putExtra("fname", fName);
                    intent.putExtra("lname", lName);
                    intent.putExtra("mobile", mobile);
                    intent.putExtra("limit", limit);
                    startActivity(intent);
                    // Finishing removes this screen from the back stack, so Back from the
                    // beneficiary list does not return here.
                    finish();
                } else if (status.equals("3")) {
                    Integer resultCodes = ResultCodes.WARNING;
                    AppUtils.showMessage(TeldevikMobileVerification.this, message);

                    // Status "3" means the number must be registered first. The server's stateresp
                    // value is passed on with the number the user typed.
                    String stateResp = object.getJSONObject("data").getString("stateresp");
                    Intent intent = new Intent(TeldevikMobileVerification.this, TeldevikRemitterRegistration.class);
                    intent.putExtra("stateresp", stateResp);
                    intent.putExtra("mobile", mobileNumberInput.getText().toString().trim());
                    // Request code 1234 must match the check in onActivityResult, or a finished
                    // registration will not trigger a new check.
                    startActivityForResult(intent, 1234);
                } else {
                    Integer resultCodes = ResultCodes.ERROR;
                    AppUtils.showMessage(TeldevikMobileVerification.this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showMessage(TeldevikMobileVerification.this, "Unable to process the server response. Please try again.");
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from the registration screen repeats the check; a cancelled
        // registration leaves the user on this screen.
        if (requestCode == 1234 && resultCode == RESULT_OK) sendOtp();
    }

    /**
     * Filled only from the in-app keyboard through the InputConnection created in onCreate.
     */
    public TextInputEditText mobileNumberInput;
    public InAppKeyboard keyboard;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teldevik_mobile_verification);

        mobileNumberInput = findViewById(R.id.txtMobileNumber);
        keyboard = findViewById(R.id.keyboard);

        // The field keeps text input and stays selectable; typing comes through the in-app
        // keyboard.
        mobileNumberInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
        mobileNumberInput.setTextIsSelectable(true);

        termsCheckBox = findViewById(R.id.cbTerms);

        mobileNumberInput.setOnTouchListener(new KeyboardSuppressTouchListener());

        // Show an error while the mobile number is not valid
        mobileNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public final void afterTextChanged(Editable editable) {
                // Runs after every edit, so the error shows on each keystroke until the number
                // passes isValidMobile.
                if (!InputUtils.isValidMobile(mobileNumberInput)) {
                    mobileNumberInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileNumberInput.requestFocus();
                }
            }
        });

        // Create an InputConnection for the active view
        InputConnection ic = mobileNumberInput.onCreateInputConnection(new EditorInfo());

        // Pass the InputConnection to the keyboard
        keyboard.setInputConnection(ic);
        keyboard.setSubmitListener(this);

        // Chooses the link label by the app language code: "hi" and "mr" have their own text, and
        // any other code uses English.
        String terms = AppUtils.getLanguage(TeldevikMobileVerification.this).equals("hi") ? "नियम और शर्तों" :
                AppUtils.getLanguage(TeldevikMobileVerification.this).equals("mr") ? "अटी व शर्तींशी" : "Terms and Conditions";
        // Makes the label inside the checkbox clickable; tapping it opens the terms URL in
        // WebViewActivity instead of toggling the box.
        AppUtils.linkTextToCheckBox(termsCheckBox, new Pair[]{new Pair<>(terms, (View.OnClickListener) view -> {
            Intent intent = new Intent(TeldevikMobileVerification.this, WebViewActivity.class);
            intent.putExtra("Title", TeldevikMobileVerification.this.getResources().getString(R.string.terms_and_conditions));
            intent.putExtra("Url", AppConstants.TERMS_URL);
            startActivity(intent);
        })});
    }
}
