/*
 * Checks a customer's mobile number and sends them on to the next screen according to the server's
 * status. The number is typed on an in-app keyboard wired to the field, and submitting calls
 * onComplete, which validates the number and calls requestOtp to post it to the check endpoint.
 * Status "2" passes the customer's limits and name to EkoRecipients and closes this screen. Status
 * "1" opens registration and status "3" opens OTP verification, both under request code 1234. When
 * either of those returns RESULT_OK, onActivityResult calls requestOtp again and the number is
 * checked once more.
 */
package com.fennotro.money_transfer.dmt.eko;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ResultCodes;
import app.core.SimpleListener;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.shreerecharge.R;
import com.fennotro.views.InAppKeyboard;

import java.util.HashMap;

import org.json.JSONObject;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.InputUtils;

public class EkoMobileVerification extends AppCompatActivity implements SimpleListener, ApiResponseListener {

    //region Views
    public TextInputEditText mobileNumberField;
    /**
     * Custom keyboard that types into mobileNumberField through the InputConnection set up in
     * onCreate.
     */
    public InAppKeyboard keyboard;
    //endregion

    // Validation
    @Override
    public final void onComplete() {
        // Shows an error toast when the number is empty, is not exactly 10 characters, or fails
        // isValidMobile. Otherwise it sends the check.
        Boolean valid = true;
        if (InputUtils.textEquals(mobileNumberField, "")) {
            valid = false;
            Integer toastColor = ResultCodes.ERROR;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_mobile_number));
        } else if ((InputUtils.getTextLength(mobileNumberField) != 10) || !InputUtils.isValidMobile(mobileNumberField)) {
            valid = false;
            Integer toastColor = ResultCodes.ERROR;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_mobile_number));
        }

        if (valid) {
            requestOtp();
        }
    }

    public final void requestOtp(){
        // Reads the field at call time, so a re-check after registration or OTP sends whatever the
        // field holds then.
        HashMap<String, String> mobileNumber = new HashMap<>();
        mobileNumber.put("mobile_number", AppUtils.encode(mobileNumberField.getText().toString().trim()));
        new ApiCall(this, this, ApiUrls.CHECK_MOBILE, mobileNumber, this, true).send();
    }

    // OnResult
    @Override
    public final void onResult(String result, boolean isError) {
        // Replies flagged as errors are not handled.
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");

                // Status "2" means the number is known. data must carry mobile, used_limit,
                // total_limit, available_limit and name, and each is passed on as a string extra.
                // Calling finish() takes this screen off the back stack.
                if(status.equals("2")) {

                    JSONObject data  = jsonObject.getJSONObject("data");
                    String mobile = data.getString("mobile");
                    String used_limit = data.getString("used_limit");
                    String total_limit = data.getString("total_limit");
                    String available_limit = data.getString("available_limit");
                    String name = data.getString("name");

                    Intent intObj = new Intent(this, EkoRecipients.class);
                    intObj.putExtra("mobile", mobile);
                    intObj.putExtra("used_limit", used_limit);
                    intObj.putExtra("total_limit", total_limit);
                    intObj.putExtra("available_limit", available_limit);
                    intObj.putExtra("name", name);
                    startActivity(intObj);
                    this.finish();
                } else if(status.equals("1")) {
                    Integer toastColor = ResultCodes.ERROR;
                    AppUtils.showToast(this, message);
                    Intent intObj = new Intent(this, EkoCustomerRegistration.class);
                    intObj.putExtra("MobileNumber", mobileNumberField.getText().toString().trim());
                    startActivityForResult(intObj, 1234);
                }  else if(status.equals("3")) {

                    JSONObject data  = jsonObject.getJSONObject("data");
                    String otp_ref_id = data.getString("otp_ref_id");

                    Integer toastColor = ResultCodes.WARNING;
                    AppUtils.showToast(this, message);

                    Intent intObj = new Intent(this, EkoVerifyOTP.class);
                    intObj.putExtra("MobileNumber", mobileNumberField.getText().toString().trim());
                    intObj.putExtra("isMobileVerification", true);
                    intObj.putExtra("otp_ref_id", otp_ref_id);
                    startActivityForResult(intObj, 1234);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful registration or OTP screen leads back to a new check, not straight to
        // EkoRecipients.
        if(requestCode == 1234){
            if(resultCode == RESULT_OK) {
                requestOtp();
            }
        }
    }

    // onCreate
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eko_mobile_verification);

        mobileNumberField = findViewById(R.id.txtMobileNumber);
        keyboard = findViewById(R.id.keyboard);

        // The field takes text input and stays selectable, while the touch handler below decides
        // how touches reach it.
        mobileNumberField.setRawInputType(InputType.TYPE_CLASS_TEXT);
        mobileNumberField.setTextIsSelectable(true);

        mobileNumberField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the touch is processed, the input type is TYPE_NULL, so the field handles
                // cursor placement and selection without bringing up the system keyboard. The
                // previous type is then restored, and returning true consumes the event.
                int inType = mobileNumberField.getInputType();
                mobileNumberField.setInputType(InputType.TYPE_NULL);
                mobileNumberField.onTouchEvent(event);
                mobileNumberField.setInputType(inType);
                return true;
            }});

        mobileNumberField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                // Flags the field after every edit that InputUtils.l rejects.
                if (!InputUtils.isValidMobile(mobileNumberField)) {
                    mobileNumberField.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileNumberField.requestFocus();
                }
            }
        });

        // The keyboard writes through this connection, so its keys edit mobileNumberField. As the
        // submit listener, this activity's onComplete runs the validation.
        InputConnection ic = mobileNumberField.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(ic);
        keyboard.setSubmitListener(this);
    }
}
