/*
 * Shows the UTI registration state and lets the user register once their profile passes the form
 * checks. onCreate hides every state-dependent view and starts a ServerResponseHandler and a
 * UtiStatusRequest. onRefresh fills the form from AppUtils.currentUser, and onUtiStatus chooses
 * what to show from the status code. Because validateForm reads the form fields, the order of
 * these two callbacks matters. If the status is handled while the form is still empty, the
 * update-profile prompt appears, and a later onRefresh swaps it for the register button once the
 * fields pass. A RESULT_OK from ProfileNew runs the ServerResponseHandler again.
 */
package com.fennotro.other_services.uti_services;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.core.RefreshListener;
import app.core.ResponseCode;
import app.core.ViewUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.profile.ProfileNew;
import com.fennotro.shreerecharge.R;

import java.util.HashMap;

import org.json.JSONObject;

import listener.UtiStatusListener;

import request.UtiStatusRequest;

import app.payment.response.ServerResponseHandler;
import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.InputUtils;

public class UTIRegistration extends androidx.appcompat.app.AppCompatActivity implements RefreshListener, UtiStatusListener, ApiResponseListener {

    public TextInputLayout nameLayout, businessNameLayout, mobileLayout, emailLayout, addressLayout, pinCodeLayout, aadharLayout, panLayout, psaIdLayout;
    public TextInputEditText nameInput, businessNameInput, mobileInput, emailInput, addressInput, pinCodeInput, aadharInput, panInput, psaIdInput;
    public LinearLayout updateProfileLayout;
    public Button registerButton, updateProfileButton;
    public TextView noteView;

    /**
     * Checks every field without stopping at the first failure, so each layout's helper text shows
     * its own message or is cleared. Returns true only if all checks pass. Example: a 9-digit
     * mobile number and a 6-digit pin code give the valid-mobile message, a cleared pin code hint
     * and a result of false.
     */
    public Boolean validateForm() {
        Boolean isChecked = true;
        if (InputUtils.textEquals(nameInput, "")) {
            isChecked = false;
            nameLayout.setHelperText(getResources().getString(R.string.please_enter_name));
        } else {
            nameLayout.setHelperText("");
        }
        if (InputUtils.textEquals(businessNameInput, "")) {
            isChecked = false;
            businessNameLayout.setHelperText(getResources().getString(R.string.please_enter_business_name));
        } else {
            businessNameLayout.setHelperText("");
        }
        if (InputUtils.textEquals(mobileInput, "")) {
            isChecked = false;
            mobileLayout.setHelperText(getResources().getString(R.string.please_enter_mobile_number));
        } else {
            // Mobile must be exactly 10 characters, pin code 6 and aadhar 12. Only the length is
            // checked here, not the content. An empty field gets the enter-value message; a wrong
            // length gets the valid-value message.
            if (InputUtils.getTextLength(mobileInput) == 10) {
                mobileLayout.setHelperText("");
            } else {
                isChecked = false;
                mobileLayout.setHelperText(getResources().getString(R.string.please_enter_valid_mobile_number));
            }
        }
        if (InputUtils.textEquals(emailInput, "")) {
            isChecked = false;
            emailLayout.setHelperText(getResources().getString(R.string.please_enter_email_id));
        } else {
            if (Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString().trim()).matches()) {
                emailLayout.setHelperText("");
            } else {
                isChecked = false;
                emailLayout.setHelperText(getResources().getString(R.string.please_enter_valid_email_id));
            }
        }
        if (InputUtils.textEquals(addressInput, "")) {
            isChecked = false;
            addressLayout.setHelperText(getResources().getString(R.string.please_enter_address));
        } else {
            addressLayout.setHelperText("");
        }
        if (InputUtils.textEquals(pinCodeInput, "")) {
            isChecked = false;
            pinCodeLayout.setHelperText(getResources().getString(R.string.please_enter_pincode));
        } else {
            if (InputUtils.getTextLength(pinCodeInput) == 6) {
                pinCodeLayout.setHelperText("");
            } else {
                isChecked = false;
                pinCodeLayout.setHelperText(getResources().getString(R.string.please_enter_valid_pincode));
            }
        }
        if (InputUtils.textEquals(aadharInput, "")) {
            isChecked = false;
            aadharLayout.setHelperText(getResources().getString(R.string.please_enter_aadhar_number));
        } else {
            if (InputUtils.getTextLength(aadharInput) == 12) {
                aadharLayout.setHelperText("");
            } else {
                isChecked = false;
                aadharLayout.setHelperText(getResources().getString(R.string.please_enter_valid_aadhar_number));
            }
        }
        if (InputUtils.textEquals(panInput, "")) {
            isChecked = false;
            panLayout.setHelperText(getResources().getString(R.string.please_enter_pan_number));
        } else {
            // The PAN format is decided by AppUtils.isValidPan on the trimmed text.
            if (AppUtils.isValidPan(panInput.getText().toString().trim())) {
                panLayout.setHelperText("");
            } else {
                isChecked = false;
                panLayout.setHelperText(getResources().getString(R.string.please_enter_valid_pan_number));
            }
        }
        return isChecked;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_utiregistration);

        getSupportActionBar().setTitle(R.string.uti_registration);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        nameLayout = findViewById(R.id.txtIpName);
        nameInput = findViewById(R.id.txtName);
        businessNameLayout = findViewById(R.id.txtIpBusinessName);
        businessNameInput = findViewById(R.id.txtBusinessName);
        mobileLayout = findViewById(R.id.txtIpMobileNumber);
        mobileInput = findViewById(R.id.txtMobileNumber);
        emailLayout = findViewById(R.id.txtIpEmailID);
        emailInput = findViewById(R.id.txtEmailID);
        addressLayout = findViewById(R.id.txtIpAddress);
        addressInput = findViewById(R.id.txtAddress);
        pinCodeLayout = findViewById(R.id.txtIpPincode);
        pinCodeInput = findViewById(R.id.txtPinCode);
        aadharLayout = findViewById(R.id.txtIpAadhaarNumber);
        aadharInput = findViewById(R.id.txtAadharNumber);
        panLayout = findViewById(R.id.txtIpPANNumber);
        panInput = findViewById(R.id.txtPANNumber);

        updateProfileLayout = findViewById(R.id.update_profile_layout);
        registerButton = findViewById(R.id.btnRegister);
        updateProfileButton = findViewById(R.id.btnUpdateProfile);

        psaIdLayout = findViewById(R.id.txtIpPSAId);
        psaIdInput = findViewById(R.id.txtPSAId);
        noteView = findViewById(R.id.tvNote);

        ViewUtils.applyClickEffect(registerButton, updateProfileButton);

        // Everything that depends on the status starts hidden, so an unmatched status, or no
        // status at all, leaves only the form showing.
        updateProfileLayout.setVisibility(View.GONE);
        registerButton.setVisibility(View.GONE);
        psaIdLayout.setVisibility(View.GONE);
        noteView.setVisibility(View.GONE);

        // The same handler is started again in onActivityResult after the profile screen returns
        // RESULT_OK.
        ServerResponseHandler serverResponseHandler = new ServerResponseHandler(this, this, this, Boolean.TRUE, 4);
        serverResponseHandler.execute();

        UtiStatusRequest statusRequest = new UtiStatusRequest(this, this, new HashMap<>(), this);
        statusRequest.send();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onRefresh() {
        // The name is first and last name joined by a space. The address is address, city, taluka,
        // district and state joined by spaces.
        nameInput.setText(AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());
        businessNameInput.setText(AppUtils.currentUser.getBusiness_name());
        mobileInput.setText(AppUtils.currentUser.getMobile());
        emailInput.setText(AppUtils.currentUser.getEmail());
        addressInput.setText(AppUtils.currentUser.getAddress() + " " + AppUtils.currentUser.getCity() + " " + AppUtils.currentUser.getTaluka() + " " + AppUtils.currentUser.getDist() + " " + AppUtils.currentUser.getState());
        pinCodeInput.setText(AppUtils.currentUser.getPincode());
        aadharInput.setText(AppUtils.currentUser.getAdhar_no());
        panInput.setText(AppUtils.currentUser.getPan_no());
        // Acts only while the update prompt is showing, which onUtiStatus sets when the form
        // fails. If the refreshed data now passes, the prompt gives way to the register button.
        // Because && short-circuits, helper texts are not refreshed while the prompt is hidden.
        if (updateProfileLayout.getVisibility() == View.VISIBLE && validateForm()) {
            updateProfileLayout.setVisibility(View.GONE);
            registerButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onUtiStatus(String status, String psaId, String regCheck, String bloodCheck) {
        // Statuses 0 and 3 offer the register button, or the update prompt if the form fails; 1
        // shows a pending note; 2 shows the PSA id from the reply. Any other value leaves
        // everything hidden.
        switch (status) {
            case "0":
                if (validateForm()) {
                    registerButton.setVisibility(View.VISIBLE);
                } else {
                    updateProfileLayout.setVisibility(View.VISIBLE);
                }
                break;
            case "1":
                noteView.setVisibility(View.VISIBLE);
                noteView.setText(R.string.uti_registration_request_is_already_submitted);
                break;
            case "2":
                psaIdLayout.setVisibility(View.VISIBLE);
                psaIdInput.setText(psaId);
                break;
            case "3":
                noteView.setVisibility(View.VISIBLE);
                noteView.setText(R.string.uti_registration_request_rejected);
                // After the rejected note, the same register-or-update choice as status 0 follows.
                if (validateForm()) {
                    registerButton.setVisibility(View.VISIBLE);
                } else {
                    updateProfileLayout.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResult(String result, boolean isError) {
        // The body runs only when isError is false.
        if (!isError) {
            try {
                JSONObject json = new JSONObject(result);

                String status = json.getString("status");
                String message = json.getString("message");

                // Success shows the message and closes the screen; other statuses show the message
                // and keep the screen open.
                if (status.equals(ResponseCode.SUCCESS.toString())) {
                    AppUtils.showMessage(this, message);
                    finish();
                } else {
                    AppUtils.showMessage(this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1234 is the request code used by onUpdateProfileClick. On RESULT_OK the
        // ServerResponseHandler run from onCreate is repeated; a cancelled profile edit changes
        // nothing.
        if (requestCode == 1234 && resultCode == RESULT_OK) {
            ServerResponseHandler serverResponseHandler = new ServerResponseHandler(this, this, this, Boolean.TRUE, 4);
            serverResponseHandler.execute();
        }
    }

    public void onRegisterClick(View view) {
        // Validation repeats at click time; on failure the helper texts show what to fix and
        // nothing is sent. The request carries an empty parameter map.
        if (validateForm()) {
            HashMap<String, String> params = new HashMap<>();

            new ApiCall(this, this, ApiUrls.REGISTER_UTI, params, this, Boolean.TRUE).send();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onUpdateProfileClick(View view) {
        Intent intent = new Intent(this, ProfileNew.class);
        // The profile screen is opened with "is_uti_view" true and request code 1234, which
        // onActivityResult checks.
        intent.putExtra("is_uti_view", true);
        startActivityForResult(intent, 1234);
    }
}
