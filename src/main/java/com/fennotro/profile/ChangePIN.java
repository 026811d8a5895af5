/*
 * Changes the user's PIN. onChangePINClick validates the two fields and sends the change request,
 * and onResult maps the server's reply code to a toast. The checks run in order and stop at the
 * first failure, which marks that field with an error and focuses it.
 */
package com.fennotro.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;


import app.core.ApiResponseListener;
import app.core.ResponseCode;
import app.core.ResultCodes;
import app.core.ViewUtils;


import com.fennotro.shreerecharge.R;

import java.util.HashMap;
import app.core.ApiCall;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.InputUtils;

public class ChangePIN extends AppCompatActivity implements ApiResponseListener {

    public EditText existingPinInput, newPinInput;

    /**
     * The checks run in this order: existing PIN empty, new PIN empty, then both equal. For
     * example, "1234" and "1234" is refused, while "1234" and "4321" is sent. No length or digit
     * rule is applied here.
     */
    public void onChangePINClick(View view) {
        boolean goAhead;

        if (InputUtils.textEquals(existingPinInput, "")) {
            goAhead = false;
            existingPinInput.setError(getResources().getString(R.string.please_enter_existing_PIN));
            existingPinInput.requestFocus();
        } else {
            if(InputUtils.textEquals(newPinInput, "")) {
                goAhead = false;
                newPinInput.setError(getResources().getString(R.string.please_enter_new_PIN));
                newPinInput.requestFocus();
            } else {
                if(InputUtils.getEditValue(existingPinInput).equals(newPinInput.getText().toString().trim())) {
                    goAhead = false;
                    // Only the new-PIN field is flagged, leaving the existing PIN in place for a
                    // retry.
                    newPinInput.setError(getResources().getString(R.string.old_and_new_security_access_pin_cannot_be_same));
                    newPinInput.requestFocus();
                } else {
                    goAhead = true;
                }
            }
        }

        if (goAhead) {
            HashMap<String, String> params = new HashMap<>();
            InputUtils.putText(existingPinInput, params, "old_pin");
            // new_pin is sent as AppUtils.encrypt of the trimmed text. old_pin is filled by
            // InputUtils.putText.
            params.put("new_pin", AppUtils.encrypt(newPinInput.getText().toString().trim()));

            // The request is sent only after every check passes, and its reply is delivered to
            // onResult on this activity.
            ApiCall apiRequest = new ApiCall(ChangePIN.this, ChangePIN.this, ApiUrls.CHANGE_PIN, params, this, true);
            apiRequest.send();
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onResult(String response, boolean isError) {
        // Outcome codes arrive with isError false, and responses with isError true are ignored.
        // Only PIN_CHANGED closes the screen, and codes not listed here do nothing.
        if (!isError) {
            if (response.equals(ResponseCode.PIN_CHANGED.toString()))  {
                Integer success = ResultCodes.SUCCESS;
                AppUtils.showToast(ChangePIN.this, getResources().getString(R.string.PIN_changed_successfully));
                finish();
            } else if(response.equals(ResponseCode.PIN_CHANGE_FAILED.toString())) {
                Integer error = ResultCodes.ERROR;
                // On this and the invalid-old-PIN reply the fields keep their text, so the user
                // can correct them and submit again.
                AppUtils.showToast(ChangePIN.this, getResources().getString(R.string.failed_to_change_security_access_pin));
            } else if(response.equals(ResponseCode.INVALID_OLD_PIN.toString())) {
                Integer warning = ResultCodes.WARNING;
                AppUtils.showToast(ChangePIN.this, getResources().getString(R.string.invalid_old_PIN));
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_p_i_n);

        existingPinInput = (EditText) findViewById(R.id.txtExistingPIN);
        newPinInput = (EditText) findViewById(R.id.txtNewPIN);
        // No listener is set in code. onChangePINClick takes a single View, the form a layout
        // onClick attribute calls.
        Button chnagePINButton = (Button) findViewById(R.id.btnChangePIN);
        ViewUtils.applyClickEffect(chnagePINButton);
    }
}
