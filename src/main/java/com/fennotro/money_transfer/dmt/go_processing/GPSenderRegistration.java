/*
 * Registers a money-transfer sender. onCreate prefills the mobile number from the intent and
 * requests the state list for the spinner, and onRegisterClick validates the form and posts the
 * sender details. Both calls report to onResult, which picks its branch from the shared
 * requestState; that field is set just before each ApiCall. A REGISTER_SUCCESS reply opens
 * GPMobileVerification and closes this screen.
 */
package com.fennotro.money_transfer.dmt.go_processing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ResponseCode;
import app.core.ResultCodes;
import com.fennotro.data.Circle;
import app.core.ViewUtils;

import com.chivorn.smartmaterialspinner.SmartMaterialSpinner;
import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.shreerecharge.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.InputUtils;

public class GPSenderRegistration extends AppCompatActivity implements ApiResponseListener {

    public TextInputEditText mobileNumberInput, customerNameInput, addressInput, cityInput, pincodeInput;
    public SmartMaterialSpinner stateSpinner;
    public Button registerButton;

    /**
     * Routes replies in onResult. stateRegister and stateLoadStates are final, but requestState
     * changes with each request and must be set before that request is sent.
     */
    public Integer requestState = 0;
    public final Integer stateRegister = 1;
    public final Integer stateLoadStates = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g_p_sender_registration);
        getSupportActionBar().setTitle(R.string.customer_registration);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        mobileNumberInput = findViewById(R.id.txtMobileNumber);
        customerNameInput = findViewById(R.id.txtCustomerName);
        addressInput = findViewById(R.id.txtAddress);
        cityInput = findViewById(R.id.txtCity);
        stateSpinner = findViewById(R.id.spState);
        pincodeInput = findViewById(R.id.txtPincode);
        registerButton = findViewById(R.id.btnRegister);

        Intent intent = getIntent();
        // The mobile number extra is optional; without it the field starts empty and is checked at
        // registration.
        if (intent.hasExtra("MobileNumber")){
            String mobileNumber = intent.getStringExtra("MobileNumber");
            mobileNumberInput.setText(mobileNumber);
        }

        // The state list is requested with no parameters on every creation. Until it arrives the
        // spinner has no items, and registration fails the state check.
        requestState = stateLoadStates;
        HashMap<String, String> getStates = new HashMap<>();
        new ApiCall(this, this, ApiUrls.STATE_LIST,
                getStates, this, true).send();

        ViewUtils.applyClickEffect(registerButton);
    }

    /**
     * Stops at the first failing check, in screen order: mobile number present and exactly 10
     * characters long, name, address, city, a selected state, then pincode present and exactly 6
     * characters long. Mobile number and state problems show a message; the others set an error on
     * the field and move focus to it.
     */
    public void onRegisterClick(View v){
        Boolean flag;
        if (InputUtils.textEquals(mobileNumberInput,"")){
            flag = false;
            Integer messageType = ResultCodes.ERROR;
            AppUtils.showMessage(this, getResources().getString(R.string.please_enter_mobile_number));
        } else if (InputUtils.getTextLength(mobileNumberInput) != 10){
            flag = false;
            Integer messageType = ResultCodes.ERROR;
            AppUtils.showMessage(this, getResources().getString(R.string.please_enter_valid_mobile_number));
        } else if (InputUtils.textEquals(customerNameInput,"")){
            flag = false;
            customerNameInput.setError(getResources().getString(R.string.please_enter_customer_name));
            customerNameInput.requestFocus();
        } else if (InputUtils.textEquals(addressInput,"")){
            flag = false;
            addressInput.setError(getResources().getString(R.string.please_enter_address));
            addressInput.requestFocus();
        } else if (InputUtils.textEquals(cityInput,"")){
            flag = false;
            cityInput.setError(getResources().getString(R.string.please_enter_city));
            cityInput.requestFocus();
        } else if (stateSpinner.getSelectedItem() == null){
            flag = false;
            Integer messageType = ResultCodes.ERROR;
            AppUtils.showMessage(this, getResources().getString(R.string.please_select_state));
        } else if (InputUtils.textEquals(pincodeInput,"")){
            flag = false;
            pincodeInput.setError(getResources().getString(R.string.please_enter_pincode));
            pincodeInput.requestFocus();
        } else if (InputUtils.getTextLength(pincodeInput) != 6){
            flag = false;
            pincodeInput.setError(getResources().getString(R.string.please_enter_valid_pincode));
            pincodeInput.requestFocus();
        } else {
            flag = true;
        }

        if (flag){
            // Collect the sender details to send to the server
            HashMap<String, String> sender = new HashMap<>();
            InputUtils.putText(mobileNumberInput, sender, "mobile_number");
            InputUtils.putText(customerNameInput, sender, "name");
            InputUtils.putText(addressInput, sender, "address");
            InputUtils.putText(cityInput, sender, "city");
            // The spinner items are the Circle objects built from the state list, so the cast
            // holds, and the selected item's circle_id is sent as state.
            Circle state = (Circle) stateSpinner.getSelectedItem();
            sender.put("state", AppUtils.encode(state.circle_id));
            InputUtils.putText(pincodeInput, sender, "pincode");

            requestState = stateRegister;
            new ApiCall(this, this, ApiUrls.GP_SENDER_REGISTRATION,
                    sender, this, true).send();
        }

    }

    @Override
    public void onResult(String result, boolean isError) {
        if (!isError){
            // The server message is shown whatever the status. Only REGISTER_SUCCESS moves on; any
            // other status leaves the form open for another try. A reply that cannot be parsed
            // shows a fixed retry message instead.
            if (requestState.compareTo(stateRegister) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    Integer messageType = ResultCodes.INFO;
                    AppUtils.showMessage(this, message);

                    if (status.equals(ResponseCode.REGISTER_SUCCESS.toString())) {
                        startActivity(new Intent(GPSenderRegistration.this, GPMobileVerification.class));
                        finish();
                    } else if (status.equals(ResponseCode.REGISTER_FAILURE.toString())) {

                    }
                } catch (Exception e){
                    e.printStackTrace();
                    AppUtils.showMessage(this, "Registration could not be completed. Please try again.");
                }
            } else if (requestState.compareTo(stateLoadStates) == 0) {
                // Expects a JSON array of objects with state_name and state_code. A parse error
                // keeps the states read before it, and the spinner is filled with that list even
                // when it is empty.
                ArrayList<Circle> stateOptions = new ArrayList<>();
                try {
                    JSONArray response = new JSONArray(result);
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject jsonObject = response.getJSONObject(i);

                        String state_name = jsonObject.getString("state_name");
                        String state_code = jsonObject.getString("state_code");
                        Circle state = new Circle(state_code, state_name);
                        stateOptions.add(state);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                stateSpinner.setItem(stateOptions);
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
