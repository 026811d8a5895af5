/*
 * Registers a money-transfer sender by checking the entered mobile number and name, posting them
 * to the sender-registration endpoint and, when the reply's status is success, opening the
 * verification-code screen with the server's reference number. onCreate binds the views and can
 * prefill the mobile number from the launching intent. onRegisterClick validates the fields and
 * sends the request through ApiCall with this activity as the listener. onResult parses the JSON
 * reply and decides whether to move on.
 */
package com.fennotro.money_transfer.dmt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ResponseCode;
import app.core.ViewUtils;


import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.shreerecharge.R;

import java.util.HashMap;

import org.json.JSONObject;
import app.core.ApiUrls;
import app.core.AppConstants;
import app.core.ResultCodes;
import app.core.AppUtils;
import app.util.InputUtils;

public class DMTSenderRegistration extends AppCompatActivity implements ApiResponseListener {

    public TextInputEditText mobileNumberInput, senderNameInput;
    public Button registerButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_m_t_sender_registration);
        getSupportActionBar().setTitle(R.string.sender_registration);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mobileNumberInput = findViewById(R.id.txtMobileNumber);
        senderNameInput = findViewById(R.id.txtSenderName);
        registerButton = findViewById(R.id.btnRegister);

        Intent intent = getIntent();
        // The number is prefilled only when the launching intent carries a "MobileNumber" extra;
        // otherwise the field starts empty.
        if (intent.hasExtra("MobileNumber")) {
            mobileNumberInput.setText(intent.getStringExtra("MobileNumber"));
        }

        ViewUtils.applyClickEffect(registerButton);
    }
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Checks run in order and stop at the first failure: empty number, then a number whose length
     * is not exactly 10 (a 9-digit entry gets the valid-number toast), then an empty name, which
     * sets an inline error and focuses that field. The request is sent only when all three pass.
     */
    public void onRegisterClick(View view) {
        
        Boolean isValid = true;
        if (InputUtils.textEquals(mobileNumberInput, "")) {
            isValid = false;
            Integer messageType = ResultCodes.WARNING;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_mobile_number));
        } else if (InputUtils.getTextLength(mobileNumberInput) != 10) {
            isValid = false;
            Integer messageType = ResultCodes.WARNING;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_mobile_number));
        } else if (InputUtils.textEquals(senderNameInput, "")) {
            isValid = false;
            senderNameInput.setError(getResources().getString(R.string.please_enter_sender_name));
            senderNameInput.requestFocus();
        }
        
        if (isValid) {
            HashMap<String, String> postData = new HashMap<>();
            InputUtils.putText(mobileNumberInput, postData, "mobile_number");
            // The name is trimmed and passed through AppUtils.encode, while the mobile number goes
            // in through InputUtils.putText under "mobile_number".
            postData.put("name", AppUtils.encode(senderNameInput.getText().toString().trim()));

            ApiCall apiCall = new ApiCall(this, this, ApiUrls.DMT_SENDER_REGISTRATION, postData, this, true);
            apiCall.send();
        }

    }

    @Override
    public final void onResult(String result, boolean isConnectionError) {
        
        // A connection error produces no message from this method.
        if (!isConnectionError) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String response_code = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                Integer messageType = ResultCodes.INFO;
                // The server message is shown for every parsed reply, whatever its status.
                AppUtils.showToast(this, message);
                
                if (response_code.equals(ResponseCode.SUCCESS.toString())) {
                    // If "ref_no" is missing, an error toast follows the server message and the
                    // user stays on this screen.
                    String reference_number = jsonObject.getString("ref_no");
                    Intent intent = new Intent(this, DMTVerificationCode.class);
                    intent.putExtra("ReferenceNumber", reference_number);
                    // Number and name are trimmed from the fields again and sent with the
                    // reference number; finish() removes this screen, so going back from
                    // verification skips it.
                    intent.putExtra("MobileNumber", mobileNumberInput.getText().toString().trim());
                    intent.putExtra("SenderName", senderNameInput.getText().toString().trim());
                    startActivity(intent);
                    finish();
                } else if (response_code.equals(ResponseCode.FAILURE.toString())) {
                } else if (response_code.equals(ResponseCode.ERROR.toString())) {
                }

            } catch (Exception e) {
                // A reply that is not JSON or lacks "status" or "message" lands here and shows the
                // generic toast.
                e.printStackTrace();
                AppUtils.showToast(this, "Unable to process the server response. Please try again.");
            }
        }
    }

}
