/*
 * Registers a new remitter from a form holding mobile number, name, birth date and address. The
 * form is checked, the birth date is rewritten from dd/MM/yyyy to yyyy-MM-dd, and the fields are
 * posted to the register endpoint. A status "1" reply carries an otp_ref_id, which is passed with
 * the mobile number to EkoVerifyOTP under request code 1234. When that screen returns RESULT_OK,
 * this one returns RESULT_OK to its own caller and closes. The mobile number can arrive prefilled
 * through the MobileNumber extra, and tapping the birth date field opens a date picker seeded from
 * its current text.
 */
package com.fennotro.money_transfer.dmt.eko;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ResultCodes;
import app.core.ViewUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.shreerecharge.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.InputUtils;

public class EkoCustomerRegistration extends AppCompatActivity implements ApiResponseListener {

    public TextInputEditText mobileNumberField, nameField, birthDateField, addressField;
    public Button registerButton;

    // OnResult
    @Override
    public final void onResult(String result, boolean isError) {
        // Replies flagged as errors are not handled.
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");

                // Status "1" means registration was accepted and an OTP is pending.
                // data.otp_ref_id must be present, otherwise the exception goes to the catch below
                // and only its trace is printed.
                if(status.equals("1")) {
                    JSONObject data  = jsonObject.getJSONObject("data");
                    String otp_ref_id = data.getString("otp_ref_id");

                    Integer toastColor = ResultCodes.SUCCESS;
                    AppUtils.showToast(this, message);
                    Intent userDetail = new Intent(EkoCustomerRegistration.this, EkoVerifyOTP.class);
                    userDetail.putExtra("MobileNumber", mobileNumberField.getText().toString().trim());
                    userDetail.putExtra("otp_ref_id", otp_ref_id);
                    startActivityForResult(userDetail, 1234);
                } else if(status.equals("2")) {
                    Integer toastColor = ResultCodes.WARNING;
                    AppUtils.showToast(this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the OTP screen started with code 1234. If that screen is cancelled or
        // returns any other result, this form stays open.
        if(requestCode == 1234){
            if(resultCode == RESULT_OK) {
                setResult(RESULT_OK, new Intent(this, EkoMobileVerification.class));
                finish();
            }
        }
    }

    // onCreate
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eko_customer_registration);

        getSupportActionBar().setTitle(R.string.remitter_registration);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mobileNumberField = findViewById(R.id.txtMobileNumber);
        nameField = findViewById(R.id.txtName);
        birthDateField = findViewById(R.id.txtBirthDate);
        addressField = findViewById(R.id.txtAddress);
        registerButton = findViewById(R.id.btnRegister);

        Intent extras = getIntent();
        if(extras.hasExtra("MobileNumber")) {
            mobileNumberField.setText(extras.getStringExtra("MobileNumber"));
        }

        ViewUtils.applyClickEffect(registerButton);

        birthDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Defaults to today when the field is empty. Otherwise the picker opens on the
                // typed date; for example, "07/03/1995" opens on 7 March 1995. Calendar months
                // count from 0, which is also what DatePickerDialog expects.
                final Calendar calendar = Calendar.getInstance();
                if (!InputUtils.textEquals(birthDateField, "")) {
                    Date date;
                    try {
                        date = new SimpleDateFormat("dd/MM/yyyy").parse(birthDateField.getText().toString().trim());
                    } catch (ParseException e) {
                        // When the typed text cannot be parsed, InputUtils.handleParseError
                        // supplies the date.
                        date = InputUtils.handleParseError(e);
                    }
                    calendar.setTime(date);
                }

                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                // The chosen date is passed to a DateSetHandler created for this activity.
                DatePickerDialog datePickerDialog = new DatePickerDialog(EkoCustomerRegistration.this, new DateSetHandler(EkoCustomerRegistration.this), year, month, day);
                DatePicker datePicker = datePickerDialog.getDatePicker();
                InputUtils.configureDatePicker(datePicker, datePickerDialog);
            }
        });
    }

    // onSupportNavigateUp
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    // OnRegisterClick
    public void onRegisterClick(View v) {
        // The checks stop at the first failure. Mobile and birth date problems appear as toasts,
        // while name and address problems appear as field errors with focus. For the mobile
        // number, only the length of 10 is checked here.
        Boolean valid = true;
        if (InputUtils.textEquals(mobileNumberField, "")) {
            valid = false;
            Integer toastColor = ResultCodes.ERROR;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_mobile_number));
        } else if (InputUtils.getTextLength(mobileNumberField) != 10) {
            valid = false;
            Integer toastColor = ResultCodes.ERROR;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_mobile_number));
        } else if (InputUtils.textEquals(nameField, "")) {
            valid = false;
            nameField.setError(getResources().getString(R.string.please_enter_name));
            nameField.requestFocus();
        } else if (InputUtils.textEquals(birthDateField, "")) {
            valid = false;
            Integer toastColor = ResultCodes.ERROR;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_birth_date));
        } else if (InputUtils.textEquals(addressField, "")) {
            valid = false;
            addressField.setError(getResources().getString(R.string.please_enter_address));
            addressField.requestFocus();
        }

        if (valid) {
            HashMap<String, String> param = new HashMap<>();
            InputUtils.putText(mobileNumberField, param,"mobile_number");
            InputUtils.putText(nameField, param,"name");

            // The address is encoded directly here instead of going through putText.
            param.put("address", AppUtils.encode(addressField.getText().toString().trim()));
            String birthDate = "";
            try {
                // For example, "25/12/1990" is parsed and reformatted to "1990-12-25". If parsing
                // fails, the exception is swallowed and dob is built from an empty string.
                final SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                Date date = format.parse(birthDateField.getText().toString().trim());
                final SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
                birthDate = format1.format(date);
            } catch (Exception ignored) {}
            param.put("dob", AppUtils.encode(birthDate));

            // The reply arrives in onResult on this activity.
            new ApiCall(this, this, ApiUrls.REGISTER_REMITTER, param,this, true).send();
        }
    }
}
