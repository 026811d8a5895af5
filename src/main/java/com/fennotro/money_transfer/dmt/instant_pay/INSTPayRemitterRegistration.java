/*
 * Collects a remitter's mobile number, first name, last name and pincode, checks them, and posts
 * them to the remitter registration endpoint. onCreate binds the fields and may prefill the mobile
 * number from the launching intent. onRegisterClick validates the form and sends it, and the API
 * reply arrives in onResult. An unverified remitter goes on to the OTP screen with request code
 * 1234, and onActivityResult closes this screen with RESULT_OK once that screen reports success.
 * An already verified remitter closes this screen with RESULT_OK at once, so the caller gets the
 * same result either way.
 */
package com.fennotro.money_transfer.dmt.instant_pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ViewUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.shreerecharge.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppConstants;
import app.core.ResultCodes;
import app.core.AppUtils;
import app.util.InputUtils;

public class INSTPayRemitterRegistration extends AppCompatActivity implements ApiResponseListener {

    public TextInputEditText mobileNumberInput, firstNameInput, lastNameInput, pincodeInput;
    public Button registerButton;

    /**
     * Checks run in order and stop at the first failure: mobile non-empty and exactly 10
     * characters, then first name, last name, and pincode non-empty and exactly 6 characters. For
     * example, a 5-character pincode fails the length check, which sets the error on the pincode
     * field and focuses it.
     */
    public void onRegisterClick(View view) {
        Boolean cancel = false;
        View focusView = null;

        if (InputUtils.textEquals(this.mobileNumberInput, "")) {
            cancel = true;
            Integer failureCode = ResultCodes.ERROR;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_mobile_number));
        } else if (InputUtils.getTextLength(this.mobileNumberInput) != 10) {
            cancel = true;
            Integer failureCode = ResultCodes.ERROR;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_mobile_number));
        } else if (InputUtils.textEquals(this.firstNameInput, "")) {
            cancel = true;
            this.firstNameInput.setError(getResources().getString(R.string.please_enter_first_name));
            focusView = this.firstNameInput;
        } else if (InputUtils.textEquals(this.lastNameInput, "")) {
            cancel = true;
            this.lastNameInput.setError(getResources().getString(R.string.please_enter_last_name));
            focusView = this.lastNameInput;
        } else if (InputUtils.textEquals(this.pincodeInput, "")) {
            cancel = true;
            this.pincodeInput.setError(getResources().getString(R.string.please_enter_pincode));
            focusView = this.pincodeInput;
        } else if (InputUtils.getTextLength(this.pincodeInput) != 6) {
            cancel = true;
            this.pincodeInput.setError(getResources().getString(R.string.please_enter_valid_pincode));
            focusView = this.pincodeInput;
        }

        if (cancel) {
            // Mobile number errors are shown as a toast without moving focus
            if (focusView != null) {
                focusView.requestFocus();
            }
        } else {
            // The endpoint receives mobile_number, name, surname and pincode. The pincode is
            // trimmed and encoded here, while the other fields go through InputUtils.putText.
            HashMap<String, String> params = new HashMap<>();
            InputUtils.putText(mobileNumberInput, params, "mobile_number");
            InputUtils.putText(firstNameInput, params, "name");
            InputUtils.putText(lastNameInput, params, "surname");
            params.put("pincode", AppUtils.encode(pincodeInput.getText().toString().trim()));

            // This activity is passed as the listener, so the reply arrives in onResult below.
            ApiCall apiObject = new ApiCall(this, this, ApiUrls.REMITTER_REGISTER, params, this, true);
            apiObject.send();
        }
    }

    @Override
    public void onResult(String result, boolean isException) {
        if (!isException) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // getString throws JSONException when status or message is missing, and the catch
                // only prints it, so the user sees nothing.
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");

                Integer responseCode = ResultCodes.INFO;
                // The server message is shown for every status, but only status "1" goes on.
                AppUtils.showToast(this, message);

                if (status.equals("1")) {
                    JSONObject remitterJSONObject = jsonObject.getJSONObject("data")
                            .getJSONObject("remitter");
                    String remitterID = remitterJSONObject.getString("id");
                    String isVerified = remitterJSONObject.getString("is_verified");

                    // is_verified "0" means the OTP check is still needed. Any value other than
                    // "0" or "1" leaves this screen open.
                    if (isVerified.equals("0")) {
                        Intent intent = new Intent(INSTPayRemitterRegistration.this, INSTPayRemitterVerificationCode.class);
                        intent.putExtra("RemitterID", remitterID);
                        intent.putExtra("MobileNumber", mobileNumberInput.getText().toString().trim());
                        // This flag makes the OTP screen return its result to this screen rather
                        // than to the mobile verification screen.
                        intent.putExtra("isRegistration", true);
                        // 1234 must match the request code checked in onActivityResult.
                        startActivityForResult(intent, 1234);
                    } else if (isVerified.equals("1")) {
                        Intent intent = new Intent(this, INSTPayMobileVerification.class);
                        // The intent only carries RESULT_OK back to the caller and is never
                        // started.
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the OTP screen closes this screen. Any other result leaves
        // the form open for another try.
        if (requestCode == 1234 && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, INSTPayMobileVerification.class);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instpay_remitter_registration);

        getSupportActionBar().setTitle(R.string.remitter_registration);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mobileNumberInput = findViewById(R.id.txtMobileNumber);
        firstNameInput = findViewById(R.id.txtFirstName);
        lastNameInput = findViewById(R.id.txtLastName);
        pincodeInput = findViewById(R.id.txtPincode);
        registerButton = findViewById(R.id.btnRegister);

        Intent intent = getIntent();
        // Lets the caller pass in a mobile number that was already entered on an earlier screen.
        if (intent.hasExtra("MobileNumber")) {
            mobileNumberInput.setText(intent.getStringExtra("MobileNumber"));
        }

        ViewUtils.applyClickEffect(registerButton);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
