/*
 * Collects a new remitter's details, checks them on the device and sends them to the remitter
 * registration endpoint. The request also carries the stateresp value and mobile number passed in
 * by the launching intent. onCreate binds the views, pre-fills the mobile number and attaches a
 * date picker to the birth date field, which reads and writes dd/MM/yyyy. onRegisterClick
 * validates the fields in a fixed order, converts the birth date to yyyy-MM-dd and sends the
 * request with this activity as listener, so the reply lands in onResult. On a status of "1" the
 * activity returns RESULT_OK to its caller and closes; any other status only shows the server's
 * message.
 */
package com.fennotro.money_transfer.dmt.teldevik;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ViewUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.shreerecharge.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.InputUtils;

/**
 * Holds the entered fields and the stateresp value between onCreate and the register click, and is
 * itself the ApiResponseListener handed to ApiCall.
 */
public class TeldevikRemitterRegistration extends AppCompatActivity implements ApiResponseListener {

    public TextInputEditText mobileNumberInput, firstNameInput, lastNameInput, addressInput, pincodeInput, birthDateInput, otpInput;
    public Button registerButton;
    /**
     * Value taken from the launching intent and sent back unchanged as the stateresp parameter; it
     * stays null when the intent lacks either extra.
     */
    public String stateResponse;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teldevik_remitter_registration);
        getSupportActionBar().setTitle(R.string.remitter_registration);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mobileNumberInput = (TextInputEditText) findViewById(R.id.txtMobileNumber);
        firstNameInput = (TextInputEditText) findViewById(R.id.txtFirstName);
        lastNameInput = (TextInputEditText) findViewById(R.id.txtLastName);
        addressInput = (TextInputEditText) findViewById(R.id.txtAddress);
        pincodeInput = (TextInputEditText) findViewById(R.id.txtPincode);
        birthDateInput = (TextInputEditText) findViewById(R.id.txtBirthDate);
        otpInput = (TextInputEditText) findViewById(R.id.txtOTP);
        registerButton = (Button) findViewById(R.id.btnRegister);

        Intent intent = getIntent();
        // Both extras must be present; with only one of them, neither the mobile number nor
        // stateResponse is set.
        if(intent.hasExtra("stateresp") && intent.hasExtra("mobile")) {
            stateResponse = intent.getStringExtra("stateresp");
            mobileNumberInput.setText(intent.getStringExtra("mobile"));
        }

        ViewUtils.applyClickEffect(registerButton);

        birthDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Calendar calendar = Calendar.getInstance();
                // An empty field leaves the calendar at today, so the picker opens on the current
                // date; otherwise it opens on the date already entered.
                if(!InputUtils.textEquals(birthDateInput, "")) {

                    Date date;
                    try {
                        date = new SimpleDateFormat("dd/MM/yyyy").parse(birthDateInput.getText().toString().trim());
                    } catch (ParseException e) {
                        date = InputUtils.handleParseError(e);
                    }

                    calendar.setTime(date);
                }

                // Calendar.MONTH is zero-based, which is the form DatePickerDialog expects, so no
                // adjustment is needed here or in the callback.
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                // Writes the picked date back in the same format that is parsed above
                DatePickerDialog datePickerDialog = new DatePickerDialog(TeldevikRemitterRegistration.this, (datePicker, selectedYear, selectedMonth, selectedDay) -> {
                    Calendar selected = Calendar.getInstance();
                    // Only year, month and day are set; the current time of day stays but is
                    // dropped by the date-only format, so picking 7 March 1990 writes 07/03/1990.
                    selected.set(selectedYear, selectedMonth, selectedDay);
                    birthDateInput.setText(new SimpleDateFormat("dd/MM/yyyy").format(selected.getTime()));
                }, year, month, day);
                InputUtils.configureDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
            }
        });
    }

    /**
     * Public with a single View parameter, the signature an onClick attribute in a layout needs.
     * The checks form one else-if chain, so each click reports only the first failing field.
     * Fields with an input error also get focus, while mobile number and birth date problems are
     * shown as a message instead.
     */
    public void onRegisterClick(View v) {

        Boolean cancel = false;
        View focusView = null;

        if (InputUtils.textEquals(mobileNumberInput, "")) {
            cancel = true;
            AppUtils.showMessage(this, getResources().getString(R.string.please_enter_mobile_number));
        }
        else if (InputUtils.getTextLength(mobileNumberInput) != 10) {
            cancel = true;
            AppUtils.showMessage(this, getResources().getString(R.string.please_enter_valid_mobile_number));
        }
        else if (InputUtils.textEquals(firstNameInput, "")) {
            cancel = true;
            firstNameInput.setError(getResources().getString(R.string.please_enter_first_name));
            focusView = firstNameInput;
            focusView.requestFocus();
        }
        else if (InputUtils.textEquals(lastNameInput, "")) {
            cancel = true;
            lastNameInput.setError(getResources().getString(R.string.please_enter_last_name));
            focusView = lastNameInput;
            focusView.requestFocus();
        }
        else if (InputUtils.textEquals(addressInput, "")) {
            cancel = true;
            addressInput.setError(getResources().getString(R.string.please_enter_address));
            focusView = addressInput;
            focusView.requestFocus();
        }
        else if (InputUtils.textEquals(pincodeInput, "")) {
            cancel = true;
            pincodeInput.setError(getResources().getString(R.string.please_enter_pincode));
            focusView = pincodeInput;
            focusView.requestFocus();
        }
        else if (InputUtils.getTextLength(pincodeInput) != 6) {
            cancel = true;
            pincodeInput.setError(getResources().getString(R.string.please_enter_valid_pincode));
            focusView = pincodeInput;
            focusView.requestFocus();
        }
        else if (InputUtils.textEquals(birthDateInput, "")) {
            cancel = true;
            AppUtils.showMessage(this, getResources().getString(R.string.please_enter_birth_date));
        }
        else if (InputUtils.textEquals(otpInput, "")) {
            cancel = true;
            otpInput.setError(getResources().getString(R.string.please_enter_otp));
            focusView = otpInput;
            focusView.requestFocus();
        }
        else if (InputUtils.getTextLength(otpInput) != 6) {
            cancel = true;
            otpInput.setError(getResources().getString(R.string.please_enter_valid_otp));
            focusView = otpInput;
            focusView.requestFocus();
        }

        // The request is built only when every check above passed.
        if(!cancel) {

            HashMap<String, String> params = new HashMap<>();
            InputUtils.putText(mobileNumberInput, params, "mobile_number");
            InputUtils.putText(firstNameInput, params, "first_name");
            InputUtils.putText(lastNameInput, params, "last_name");
            InputUtils.putText(addressInput, params, "address");
            InputUtils.putText(otpInput, params, "otp");
            InputUtils.putText(pincodeInput, params, "pincode");
            // stateResponse is passed through as it was received from the intent.
            params.put("stateresp", AppUtils.encode(stateResponse));

            // Converts the displayed dd/MM/yyyy date to yyyy-MM-dd for the server, so 07/03/1990
            // becomes 1990-03-07; if parsing fails, an empty dob is sent rather than aborting the
            // request.
            String dob = "";
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(birthDateInput.getText().toString().trim());
                dob = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (Exception e) {
                dob = "";
            }

            params.put("dob", AppUtils.encode(dob));

            // This activity serves as both context and listener, so the server reply is delivered
            // to onResult below.
            new ApiCall(TeldevikRemitterRegistration.this, TeldevikRemitterRegistration.this, ApiUrls.REMITTER_REGISTRATION, params, TeldevikRemitterRegistration.this, true).send();
        }
    }

    /**
     * Results flagged as errors are ignored. A reply must hold string fields status and message;
     * if either is missing, the JSONException is only printed and the screen stays as it is.
     */
    @Override
    public final void onResult(String result, boolean isError) {
        if(!isError) {
            try {
                JSONObject jsonObject = new JSONObject(result);

                String rstatus = jsonObject.getString("status");
                String message = jsonObject.getString("message");

                // Only status "1" counts as success; the server's message is shown in both
                // branches.
                if (rstatus.equals("1")) {
                    AppUtils.showMessage(TeldevikRemitterRegistration.this, message);
                    // The intent is only the result data: setResult does not start
                    // TeldevikMobileVerification, it hands RESULT_OK back to whichever activity
                    // started this one for a result.
                    Intent intent = new Intent(TeldevikRemitterRegistration.this, TeldevikMobileVerification.class);
                    setResult(Activity.RESULT_OK, intent);
                    finish();

                } else {
                    AppUtils.showMessage(this, message);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Up in the action bar behaves like Back, which finishes this activity before the superclass
     * handling runs.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
