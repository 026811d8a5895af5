/*
 * Lets a user set a new password for the mobile number passed in the launching intent. Both fields
 * are validated locally before the number and password are sent, encoded, to the server, and the
 * screen closes on success.
 */
package com.fennotro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ViewUtils;

import com.fennotro.shreerecharge.R;

import java.util.HashMap;
import app.core.ApiUrls;
import app.core.AppUtils;

public class ForgotPassword extends AppCompatActivity implements ApiResponseListener {

    public EditText newPasswordField, confirmPasswordField;
    public Button setPasswordButton;
    /**
     * Stays empty when no MobileNumber extra is supplied, and is then sent as an empty encoded
     * value.
     */
    public String mobileNumber = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        newPasswordField = findViewById(R.id.txtNewPassword);
        confirmPasswordField = findViewById(R.id.txtConfirmPassword);
        setPasswordButton = findViewById(R.id.btnSetPassword);

        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
        }

        ViewUtils.applyClickEffect(setPasswordButton);
    }

    /**
     * Checks run in order and stop at the first failure: empty new password, empty confirmation,
     * mismatch, then length under 8. Values are trimmed first, so "secret12 " and "secret12"
     * match. "abc" in both fields passes the match check and then fails on its length of 3.
     */
    public void onSetPasswordClick(View view) {
        Boolean isValid = true;
        if (newPasswordField.getText().toString().trim().equals("")) {
            newPasswordField.setError(getResources().getString(R.string.please_enter_new_password));
            newPasswordField.requestFocus();
            isValid = false;
        } else if (confirmPasswordField.getText().toString().trim().equals("")) {
            confirmPasswordField.setError(getResources().getString(R.string.please_enter_confirm_password));
            confirmPasswordField.requestFocus();
            isValid = false;
        } else if (!newPasswordField.getText().toString().trim().equals(confirmPasswordField.getText().toString().trim())) {
            isValid = false;
            AppUtils.showMessage(this, getResources().getString(R.string.new_password_and_confirm_password_do_not_match));
        } else if (newPasswordField.getText().toString().trim().length() < 8) {
            newPasswordField.setError(getResources().getString(R.string.new_password_validation));
            newPasswordField.requestFocus();
            isValid = false;
        }

        if (isValid) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("mobile_number", AppUtils.encode(mobileNumber));
            params.put("new_password", AppUtils.encode(newPasswordField.getText().toString().trim()));

            new ApiCall(ForgotPassword.this, ForgotPassword.this, ApiUrls.SET_NEW_PASSWORD, params, ForgotPassword.this, true).send();
        }
    }

    /**
     * A reply of "1" confirms and closes the screen, while "2" shows a failure message and keeps
     * the form open. Error replies and any other body are ignored.
     */
    @Override
    public final void onResult(String result, boolean isError) {
        if (!isError) {
            if (result.equals("1")) {
                AppUtils.showMessage(ForgotPassword.this, getResources().getString(R.string.password_set_successfully));
                finish();
            } else if (result.equals("2")) {
                AppUtils.showMessage(this, getResources().getString(R.string.unable_to_set_password));
            }
        }
    }
}
