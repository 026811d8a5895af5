/*
 * Collects a new user's registration details and validates them, prefilling name, email, phone and
 * photo from the launching intent. Typing a six-digit pincode sends a lookup that fills taluka,
 * district and state. Tapping verify mobile checks the number with the server and, if it is not
 * registered, starts UserRegVerifyOTP with request 1234. The single requestKind field records
 * which request was sent last, so onResult can tell the two kinds of reply apart. When
 * verification returns RESULT_OK, the whole form is packed into an intent and set as this screen's
 * result, and the screen finishes.
 */
package com.fennotro.b2c;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiResponseListener;
import app.core.BitmapSizeCalculator;
import app.core.ResponseCode;
import app.core.SessionHelper;
import app.core.ViewUtils;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.LoginActivity;
import com.fennotro.shreerecharge.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import app.core.ApiCall;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.DeviceUtils;
import app.util.InputUtils;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;


public class UserRegistration extends AppCompatActivity implements ApiResponseListener {

    public TextInputLayout birthDateLayout;
    public NetworkImageView photoView;
    public TextView nameView, emailView, countryView;
    public Button verifyMobileButton;
    public TextInputEditText mobileField, addressField, cityField, pincodeField, talukaField, districtField, stateField, businessNameField, birthDateField;
    public RadioButton customerRadio, retailerRadio;
    public LinearLayout addressLayout;

    /**
     * requestKind starts at 0, which matches neither tag, so onResult ignores a reply that arrives
     * before any request. Each send overwrites it, so if a pincode lookup and a mobile check
     * overlap, both replies are routed by whichever was sent last.
     */
    public Integer requestKind = 0, MOBILE_REQUEST = 1, PINCODE_REQUEST = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_registration);
        getSupportActionBar().setTitle(R.string.registration);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        photoView = findViewById(R.id.ivPhoto);
        nameView = findViewById(R.id.tvName);
        emailView = findViewById(R.id.tvEmail);
        verifyMobileButton = findViewById(R.id.btnVerifyMobile);
        mobileField = findViewById(R.id.txtMobileNumber);
        customerRadio = findViewById(R.id.rbCustomer);
        retailerRadio = findViewById(R.id.rbRetailer);
        addressLayout = findViewById(R.id.addressLayout);
        cityField = findViewById(R.id.txtCity);
        districtField = findViewById(R.id.txtDistrict);
        stateField = findViewById(R.id.txtState);
        talukaField = findViewById(R.id.txtTaluka);
        addressField = findViewById(R.id.txtAddress);
        countryView = findViewById(R.id.tvCountry);
        pincodeField = findViewById(R.id.txtPincode);
        businessNameField = findViewById(R.id.txtBusinessName);
        birthDateLayout = findViewById(R.id.txtIpBirthDate);
        birthDateField = findViewById(R.id.txtBirthDate);

        pincodeField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Look up taluka, district and state once a full pincode is entered
                if (InputUtils.getTextLength(pincodeField) == 6) {
                    HashMap<String, String> params = new HashMap<>();
                    InputUtils.putText(pincodeField, params, "pincode");
                    // Set before sending so that onResult parses the reply as pincode details.
                    requestKind = PINCODE_REQUEST;
                    new ApiCall(UserRegistration.this, UserRegistration.this, ApiUrls.PINCODE_DETAILS_URL, params, UserRegistration.this, Boolean.TRUE).send();
                }
            }
        });

        photoView.setDefaultImageResId(R.drawable.gray_background);
        photoView.setErrorImageResId(R.drawable.gray_background);

        // The address block is shown, the birth date is hidden, and customer is checked by
        // default. Retailer stays unchecked unless the user picks it, and that choice later
        // decides CustomerType.
        addressLayout.setVisibility(View.VISIBLE);
        birthDateLayout.setVisibility(View.GONE);
        customerRadio.setVisibility(View.VISIBLE);
        customerRadio.setChecked(true);

        Intent intent = getIntent();
        // Prefill happens only when all four extras are present; if any is missing, name, email
        // and photo stay blank. Mobile is null-checked separately, since hasExtra is true even
        // when the stored value is null.
        if (intent.hasExtra("DisplayName") && intent.hasExtra("Email") && intent.hasExtra("PhoneNumber") && intent.hasExtra("PhotoUrl")) {
            String name = intent.getStringExtra("DisplayName");
            String email = intent.getStringExtra("Email");
            String mobile = intent.getStringExtra("PhoneNumber");
            String photoUrl = intent.getStringExtra("PhotoUrl");

            nameView.setText(name.toUpperCase());
            emailView.setText(email);

            if (mobile != null) {
                mobileField.setText(mobile);
            }

            SessionHelper sessionHelper = SessionHelper.getInstance(getApplicationContext());
            RequestQueue requestQueue = sessionHelper.getRequestQueue();
            // Volley's ImageLoader fetches photoUrl through the shared request queue from
            // SessionHelper. The gray background set above shows while it loads and if it fails.
            ImageLoader imageLoader = new ImageLoader(requestQueue, new BitmapSizeCalculator());
            photoView.setImageUrl(photoUrl, imageLoader);
        }

        // AllCaps applies to typed text and to setText. The taluka, district and state filled in
        // by the pincode lookup are therefore uppercased too.
        addressField.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        cityField.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        talukaField.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        districtField.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        stateField.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        businessNameField.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        birthDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                // When the field already holds a date, the picker opens on that date. Otherwise it
                // opens on the current date from Calendar.getInstance.
                if (!InputUtils.textEquals(birthDateField, "")) {
                    Date date;
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                        date = sdf.parse(birthDateField.getText().toString().trim());
                    } catch (ParseException e) {
                        date = InputUtils.handleParseError(e);
                    }
                    calendar.setTime(date);
                }

                int year = calendar.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, the same as DatePickerDialog expects, so no
                // adjustment is needed here. BirthDateSetListener adds 1 only when it builds text.
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dialog = new DatePickerDialog(UserRegistration.this, new BirthDateSetListener(UserRegistration.this), year, month, day);
                final DatePicker datePicker = dialog.getDatePicker();
                InputUtils.configureDatePicker(datePicker, dialog);
            }
        });

        ViewUtils.applyClickEffect(verifyMobileButton, birthDateField);
    }

    @Override
    public void onResult(String result, boolean isProgressShown) {
        // Replies are acted on only when isProgressShown is false; any other call is ignored
        // entirely.
        if (!isProgressShown) {
            if (requestKind.compareTo(MOBILE_REQUEST) == 0) {
                // MOBILE_NOT_REGISTERED means the number is free, so OTP verification starts with
                // the name, email and trimmed mobile. Any reply other than this or
                // MOBILE_ALREADY_EXISTS does nothing.
                if (result.equals(ResponseCode.MOBILE_NOT_REGISTERED.toString())) {
                    Intent intent = new Intent(UserRegistration.this, UserRegVerifyOTP.class);
                    InputUtils.putTextExtra(nameView, intent, "Name");
                    InputUtils.putTextExtra(emailView, intent, "Email");
                    intent.putExtra("Mobile", mobileField.getText().toString().trim());
                    // Request code 1234 is the value onActivityResult checks before it builds the
                    // final result.
                    startActivityForResult(intent, 1234);
                } else if (result.equals(ResponseCode.MOBILE_ALREADY_EXISTS.toString())) {
                    AppUtils.showToast(UserRegistration.this, getResources().getString(R.string.mobile_number_already_exists));
                }
            } else if (requestKind.compareTo(PINCODE_REQUEST) == 0) {
                // Any reply other than INVALID_PINCODE is treated as a JSON object with taluka,
                // district and state strings. If a key is missing, getString throws and fields
                // already set keep their new values. For example, when "district" is absent,
                // taluka is filled, district and state are unchanged, and the country is not set.
                if (result.equals(ResponseCode.INVALID_PINCODE.toString())) {
                    AppUtils.showToast(UserRegistration.this, getResources().getString(R.string.invalid_pincode));
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        talukaField.setText(jsonObject.getString("taluka"));
                        districtField.setText(jsonObject.getString("district"));
                        stateField.setText(jsonObject.getString("state"));
                        countryView.setText("India");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Checks fields in a fixed order and stops at the first failure, putting an error on that
     * field and focusing it. The mobile check is sent only when every check passes. Business name
     * and birth date are never required here.
     */
    public void onVerifyMobileClick(View v) {
        Boolean isValidate = Boolean.FALSE;
        if (InputUtils.textEquals(mobileField, "")) {
            mobileField.setError(getResources().getString(R.string.please_enter_mobile_number));
            mobileField.requestFocus();
        } else if ((InputUtils.getTextLength(mobileField) != 10) || (!InputUtils.isValidMobile(mobileField))) {
            mobileField.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            mobileField.requestFocus();
        } else if (InputUtils.textEquals(addressField, "")) {
            addressField.setError(getResources().getString(R.string.please_enter_address));
            addressField.requestFocus();
        } else if (InputUtils.textEquals(pincodeField, "")) {
            pincodeField.setError(getResources().getString(R.string.please_enter_pincode));
            pincodeField.requestFocus();
        } else if (!(InputUtils.textEquals(pincodeField, "") || InputUtils.getTextLength(pincodeField) == 6)) {
            pincodeField.setError(getResources().getString(R.string.please_enter_valid_pincode));
            pincodeField.requestFocus();
        } else if (InputUtils.textEquals(cityField, "")) {
            cityField.setError(getResources().getString(R.string.please_enter_village));
            cityField.requestFocus();
        } else if (InputUtils.textEquals(talukaField, "")) {
            talukaField.setError(getResources().getString(R.string.please_enter_taluka));
            talukaField.requestFocus();
        } else if (InputUtils.textEquals(districtField, "")) {
            districtField.setError(getResources().getString(R.string.please_enter_district));
            districtField.requestFocus();
        } else if (InputUtils.textEquals(stateField, "")) {
            stateField.setError(getResources().getString(R.string.please_enter_state));
            stateField.requestFocus();
        } else {
            isValidate = Boolean.TRUE;
        }

        if (isValidate) {
            HashMap<String, String> params = new HashMap<>();
            InputUtils.putText(mobileField, params, "mobile");
            // Tagging before sending routes the reply to the mobile branch of onResult, which
            // decides whether OTP verification starts.
            requestKind = MOBILE_REQUEST;
            new ApiCall(UserRegistration.this, UserRegistration.this, ApiUrls.CHECK_MOBILE_URL, params, UserRegistration.this, Boolean.TRUE).send();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from UserRegVerifyOTP with request 1234 continues. A cancelled
        // or failed verification changes nothing, and the form stays open for another try.
        if (requestCode == 1234 && resultCode == Activity.RESULT_OK) {
            Intent iLogin = new Intent(UserRegistration.this, LoginActivity.class);
            InputUtils.putTextExtra(nameView, iLogin, "Name");
            InputUtils.putTextExtra(emailView, iLogin, "Email");
            iLogin.putExtra("Mobile", mobileField.getText().toString().trim());
            // CustomerType is "5" when retailer is checked and "6" otherwise. Since customer is
            // checked by default, an untouched form sends "6".
            iLogin.putExtra("CustomerType", String.valueOf(retailerRadio.isChecked() ? 5 : 6));
            iLogin.putExtra("address", addressField.getText().toString().trim());
            iLogin.putExtra("village", cityField.getText().toString().trim());
            iLogin.putExtra("pincode", pincodeField.getText().toString().trim());
            iLogin.putExtra("taluka", talukaField.getText().toString().trim());
            iLogin.putExtra("district", districtField.getText().toString().trim());
            iLogin.putExtra("state", stateField.getText().toString().trim());
            iLogin.putExtra("business_name", businessNameField.getText().toString().trim());
            // LoginActivity is not started here. The intent is handed back to whatever started
            // this screen, and its class only names the component.
            setResult(Activity.RESULT_OK, iLogin);
            finish();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Back navigation closes the screen without calling setResult, so the caller receives a
        // cancelled result and no form data.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
