/*
 * Changes the user's password. onChangePasswordClick runs a chain of checks over three fields and,
 * if all pass, sends the old and new password to the server. onResult turns the reply code into a
 * toast and closes the screen on success. Empty fields and a short new password mark the offending
 * field and focus it, while a mismatch or reuse of the old password is reported only by a toast.
 */
package com.fennotro.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;


import app.core.ApiResponseListener;
import app.core.ResponseCode;
import app.core.ResultCodes;
import app.core.ViewUtils;


import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.shreerecharge.R;

import java.util.HashMap;
import app.core.ApiCall;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.InputUtils;

public class ChangePassword extends AppCompatActivity implements ApiResponseListener {

    public TextInputEditText existingPasswordInput, newPasswordInput, confirmPasswordInput;

    /**
     * The checks run in this order: existing empty, new empty, confirm empty, new differs from
     * confirm, new equals existing, new shorter than 8. Only the first failure is reported.
     */
    public void onChangePasswordClick(View view) {
        boolean goAhead;

        if (InputUtils.textEquals(existingPasswordInput, "")) {
            goAhead = false;
            existingPasswordInput.setError(getResources().getString(R.string.please_enter_existing_password));
            existingPasswordInput.requestFocus();
        } else {
            if(InputUtils.textEquals(newPasswordInput, "")) {
                goAhead = false;
                newPasswordInput.setError(getResources().getString(R.string.please_enter_new_password));
                newPasswordInput.requestFocus();
            } else {
                if(InputUtils.textEquals(confirmPasswordInput, "")) {
                    goAhead = false;
                    confirmPasswordInput.setError(getResources().getString(R.string.please_enter_confirm_password));
                    confirmPasswordInput.requestFocus();
                } else {
                    // Checked before the length rule, so a short pair that also mismatches reports
                    // the mismatch first.
                    if(!InputUtils.getInputValue(newPasswordInput).equals(confirmPasswordInput.getText().toString().trim())) {
                        goAhead = false;
                        Integer error = ResultCodes.ERROR;
                        AppUtils.showToast(ChangePassword.this, getResources().getString(R.string.new_password_and_confirm_password_do_not_match));
                    } else {
                        // For example, existing "abcd1234" with new and confirm both "abcd1234"
                        // reaches this check and is refused by toast.
                        if(InputUtils.getInputValue(newPasswordInput).equals(existingPasswordInput.getText().toString().trim())) {
                            goAhead = false;
                            Integer error = ResultCodes.ERROR;
                            AppUtils.showToast(ChangePassword.this, getResources().getString(R.string.same_password));
                        } else {
                            // The length comes from InputUtils.getTextLength; "abcd123" (7
                            // characters) fails here and "abcd1234" (8) passes.
                            if(InputUtils.getTextLength(newPasswordInput) < 8) {
                                goAhead = false;
                                newPasswordInput.setError(getResources().getString(R.string.new_password_validation));
                                newPasswordInput.requestFocus();
                            } else {
                                goAhead = true;
                            }
                        }
                    }
                }
            }
        }

        if (goAhead) {
            HashMap<String, String> params = new HashMap<>();
            // The confirm field is never sent; it only guards against typing mistakes in the new
            // password.
            InputUtils.putText(existingPasswordInput, params, "old_password");
            // new_password is sent as AppUtils.encrypt of the trimmed text. old_password is filled
            // by InputUtils.putText.
            params.put("new_password", AppUtils.encrypt(newPasswordInput.getText().toString().trim()));

            ApiCall apiRequest = new ApiCall(ChangePassword.this, ChangePassword.this, ApiUrls.CHANGE_PASSWORD, params, this, true);
            apiRequest.send();
        }
    }

    @Override
    public final void onResult(String response, boolean isError) {
        // Outcome codes arrive with isError false, and responses with isError true are ignored.
        // Codes not listed here do nothing.
        if (!isError) {
            if(response.equals(ResponseCode.INVALID_OLD_PASSWORD.toString())) {
                Integer warning = ResultCodes.WARNING;
                AppUtils.showToast(ChangePassword.this, getResources().getString(R.string.invalid_old_password));
            } else if (response.equals(ResponseCode.PASSWORD_CHANGED.toString()))  {
                Integer success = ResultCodes.SUCCESS;
                AppUtils.showToast(ChangePassword.this, getResources().getString(R.string.password_changed_successfully));
                // Finishing before the transition call lets applyExitTransition act on the closing
                // of this screen.
                finish();
                AppUtils.applyExitTransition(ChangePassword.this);
            } else if(response.equals(ResponseCode.CUSTOMER_NOT_FOUND.toString())) {
                Integer warning = ResultCodes.WARNING;
                // This reply and the other failure codes leave the form filled, so the user can
                // adjust it and submit again.
                AppUtils.showToast(ChangePassword.this, getResources().getString(R.string.customer_not_found));
            } else if(response.equals(ResponseCode.PASSWORD_CHANGE_FAILED.toString())) {
                Integer error = ResultCodes.ERROR;
                AppUtils.showToast(ChangePassword.this, getResources().getString(R.string.unable_to_change_password));
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        existingPasswordInput = (TextInputEditText) findViewById(R.id.txtExistingPassword);
        newPasswordInput = (TextInputEditText) findViewById(R.id.txtNewPassword);
        confirmPasswordInput = (TextInputEditText) findViewById(R.id.txtConfirmPassword);
        // As in ChangePIN, no listener is set in code; onChangePasswordClick has the single-View
        // form used by a layout onClick attribute.
        Button chnagePasswordButton = (Button) findViewById(R.id.btnChangePassword);
        ViewUtils.applyClickEffect(chnagePasswordButton);
    }
}
