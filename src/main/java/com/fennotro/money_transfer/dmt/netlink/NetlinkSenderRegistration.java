/*
 * Validates a mobile number and a name, posts them to the sender registration endpoint, and on a
 * status of "1" opens NetlinkVerifyOTP for the same number. The OTP screen reports back under
 * request code 1111, and only a RESULT_OK there makes this screen return RESULT_OK and close. A
 * failed registration, or an OTP step that fails or is left, keeps this screen open with the form
 * as filled.
 */
package com.fennotro.money_transfer.dmt.netlink;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiCall;
import app.core.ApiResponseListener;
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

/**
 * Registers a sender under a mobile number and a name, and reports RESULT_OK to its caller once
 * the OTP the server sent for it is verified.
 */
public class NetlinkSenderRegistration extends AppCompatActivity implements ApiResponseListener {

    public TextInputEditText mobileInput, nameInput;
    public Button registerButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_netlink_sender_registration);

        getSupportActionBar().setTitle(R.string.sender_registration);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mobileInput = findViewById(R.id.txtMobileNumber);
        nameInput = findViewById(R.id.txtName);
        registerButton = findViewById(R.id.btnRegister);

        Intent intent = getIntent();
        // Prefills the number the caller already has; the field stays editable and is checked like
        // typed input.
        if (intent.hasExtra("MobileNumber")) {
            mobileInput.setText(intent.getStringExtra("MobileNumber"));
        }

        ViewUtils.applyClickEffect(registerButton);
    }

    /**
     * Checks run in order: empty mobile number, a length other than 10 (so 9 or 11 digits fail),
     * then empty name, and the first failure stops the request; cancel is true only when all three
     * pass.
     */
    public void onRegisterClick(View view) {
        Boolean cancel = false;
        String emptyMessage;

        if (InputUtils.textEquals(mobileInput, "")) {
            cancel = false;
            Integer messageType = ResultCodes.ERROR;
            emptyMessage = getResources().getString(R.string.please_enter_mobile_number);
            AppUtils.showMessage(this, emptyMessage);
        } else if (InputUtils.getTextLength(mobileInput) != 10) {
            cancel = false;
            Integer messageType = ResultCodes.ERROR;
            emptyMessage = getResources().getString(R.string.please_enter_valid_mobile_number);
            AppUtils.showMessage(this, emptyMessage);
        } else if (InputUtils.textEquals(nameInput, "")) {
            cancel = false;
            emptyMessage = getResources().getString(R.string.please_enter_name);
            // Name errors show on the field itself, while mobile errors go through
            // AppUtils.showMessage.
            nameInput.setError(emptyMessage);
            nameInput.requestFocus();
        } else {
            cancel = true;
        }

        if (cancel) {
            HashMap<String, String> user = new HashMap<>();
            InputUtils.putText(mobileInput, user, "mobile_number");
            user.put("name", AppUtils.encode(nameInput.getText().toString().trim()));

            ApiCall apiCall = new ApiCall(this, this, ApiUrls.NETLINK_SENDER_REGISTRATION, user, this, Boolean.TRUE);
            apiCall.send();
        }
    }

    /**
     * Status "1" means registered; any other status shows the server's message as a warning and
     * keeps the form. JSON errors are only logged.
     */
    @Override
    public final void onResult(String resultPayload, boolean noNetworkDetected) {
        if (!noNetworkDetected) {
            try {
                JSONObject json = new JSONObject(resultPayload);
                String status = json.getString("status");
                String message = json.getString("message");

                if (status.equals("1")) {
                    Integer messageType = ResultCodes.SUCCESS;
                    AppUtils.showMessage(this, message);

                    // The OTP sent to the number is checked on the next screen; its RESULT_OK
                    // comes back under 1111.
                    Intent intent = new Intent(NetlinkSenderRegistration.this, NetlinkVerifyOTP.class);
                    // Passes the number as it is now in the field, and NetlinkVerifyOTP sends it
                    // along with the code.
                    intent.putExtra("MobileNumber", mobileInput.getText().toString().trim());
                    startActivityForResult(intent, 1111);
                } else {
                    Integer messageType = ResultCodes.WARNING;
                    AppUtils.showMessage(this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1111 && resultCode == RESULT_OK) {
            // The result intent names NetlinkMobileVerification but carries no extras, so the
            // caller learns only that registration and verification both passed.
            setResult(RESULT_OK, new Intent(NetlinkSenderRegistration.this, NetlinkMobileVerification.class));
            finish();
        }
    }

    /**
     * Up behaves like back, which leaves without setResult, so the caller gets RESULT_CANCELED.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
