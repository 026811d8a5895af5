/*
 * Collects a new customer's or retailer's sign-up details and passes them to CustomerVerifyOTP
 * once every check passes. onCreate binds the views and wires the pincode watcher, the date picker
 * and the terms link. It then closes the screen if saved login credentials exist, and otherwise
 * reads a referral code from a Firebase dynamic link. The pincode lookup, mobile check and email
 * check all go through ApiCall with this activity as listener, and each one sets pendingAction
 * first so onResult knows which reply it is handling. A successful mobile check reveals the email
 * step; onRegisterClick validates the form, builds the parameter map and waits for RESULT_OK
 * before finishing.
 */
package com.fennotro;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Pair;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;


import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ResponseCode;
import app.core.ViewUtils;


import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.shreerecharge.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import app.core.ApiUrls;
import app.core.AppConstants;
import app.core.AppUtils;
import app.util.InputUtils;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

/**
 * Serves as its own ApiResponseListener, so every network reply sent from this screen arrives in
 * onResult.
 */
public class CustomerRegistration extends AppCompatActivity implements ApiResponseListener {

    public AutoCompleteTextView accountTypeView;
    public EditText firstNameField, lastNameField, mobileField, emailField, pincodeField, cityField, districtField, stateField, talukaField, addressField, businessNameField, gstNumberField, birthDateField;
    public TextView countryView;
    public Button registerButton, mobileVerifyButton, emailVerifyButton;
    public CheckBox termsCheckBox;
    /**
     * Tag of the request sent most recently; onResult compares it with the three action constants
     * below to decide how to read the reply. The starting value 0 matches none of them.
     */
    public Integer pendingAction = 0;
    /**
     * These are distinct values, so the compareTo checks in onResult can tell the pincode, mobile
     * and email replies apart.
     */
    public final Integer actionPincode = 1, actionMobile = 2, actionEmail = 3;
    /**
     * Sent as refer_code on registration; it stays empty unless a dynamic link supplies a
     * referrer.
     */
    public String referCode = "";
    public TextInputLayout mobileLayout, emailLayout;
    public LinearLayout emailVerifiedLayout;
    /**
     * Index of the single slot in the upper-case InputFilter array.
     */
    public static final int DEFAULT_INDEX = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_registration);
        getSupportActionBar().setTitle(R.string.registration);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mobileLayout = findViewById(R.id.txtIpMobileNumber);
        emailLayout = findViewById(R.id.txtIpEmail);
        emailVerifiedLayout = findViewById(R.id.linearLayout);
        accountTypeView = findViewById(R.id.txtAccount);
        firstNameField = findViewById(R.id.txtFirstName);
        lastNameField = findViewById(R.id.txtLastName);
        mobileField = findViewById(R.id.txtMobileNumber);
        emailField = findViewById(R.id.txtEmailID);
        pincodeField = findViewById(R.id.txtPincode);
        registerButton = findViewById(R.id.btnRegister);
        termsCheckBox = findViewById(R.id.cbTerms);
        businessNameField = findViewById(R.id.txtBusinessName);
        gstNumberField = findViewById(R.id.txtGSTNumber);
        birthDateField = findViewById(R.id.txtBirthDate);
        mobileVerifyButton = findViewById(R.id.btnMobileVerify);
        emailVerifyButton = findViewById(R.id.btnEmailVerify);

        // The email step stays hidden until onResult confirms the mobile number is available.
        emailLayout.setVisibility(View.GONE);
        emailVerifiedLayout.setVisibility(View.GONE);
        emailVerifyButton.setVisibility(View.GONE);

        // Picks the phrase inside the checkbox label that becomes the link, matching the app
        // language: the Devanagari text for "hi" or "mr", and English for any other language.
        String termsText = (AppUtils.getLanguage(this).equals("hi")) ? "नियम और शर्तों" : ((AppUtils.getLanguage(this).equals("mr")) ? "अटी व शर्तींशी" : "Terms and Conditions");
        // Tapping that phrase opens WebViewActivity with the terms title and
        // AppConstants.TERMS_URL as extras.
        AppUtils.linkTextToCheckBox(termsCheckBox, new Pair[]{new Pair<>(termsText, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CustomerRegistration.this, WebViewActivity.class);
                intent.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
                intent.putExtra("Url", AppConstants.TERMS_URL);
                startActivity(intent);
            }
        })});

        // These exact resource strings matter, because onRegisterClick maps the selected text back
        // to a numeric type by comparing it with the same two resources.
        List<String> customerType = new ArrayList<>();
        customerType.add(getResources().getString(R.string.customer));
        customerType.add(getResources().getString(R.string.retailer));

        // Each entry is drawn with the list_item layout, and its text goes into the view with id
        // txt.
        ArrayAdapter<String> accountTypeAdapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, customerType);
        accountTypeView.setAdapter(accountTypeAdapter);
        // Opens the list on tap, so a type can be picked without typing.
        accountTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accountTypeView.showDropDown();
            }
        });

        cityField = findViewById(R.id.txtCity);
        districtField = findViewById(R.id.txtDistrict);
        stateField = findViewById(R.id.txtState);
        talukaField = findViewById(R.id.txtTaluka);
        addressField = findViewById(R.id.txtAddress);
        countryView = findViewById(R.id.tvCountry);

        // Looks up the pincode as soon as it has six characters. For example, typing the sixth
        // digit sends PINCODE_DETAILS, and any later edit that still leaves six characters sends
        // it again.
        pincodeField.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            public void afterTextChanged(Editable s) {
                if(InputUtils.getTextLength(pincodeField) == 6) {
                    HashMap<String, String> params = new HashMap<>();
                    InputUtils.putText(pincodeField, params, "pincode");
                    // Set before sending, so onResult fills the taluka, district and state fields
                    // from the reply.
                    pendingAction = actionPincode;

                    ApiCall apiCall = new ApiCall(CustomerRegistration.this, CustomerRegistration.this, ApiUrls.PINCODE_DETAILS, params, CustomerRegistration.this, Boolean.TRUE);
                    apiCall.send();
                }
            }
        });

        birthDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar = Calendar.getInstance();

                // Starts the picker at today's date when the field is empty; otherwise it starts
                // at the date already in the field, which is read as dd/MM/yyyy.
                if(!(InputUtils.textEquals(birthDateField, ""))) {
                    Date birthDate;
                    try {
                        birthDate = new SimpleDateFormat("dd/MM/yyyy").parse(birthDateField.getText().toString().trim());
                    } catch (ParseException e) {
                        // If the text does not parse, the Date returned by
                        // InputUtils.handleParseError is used instead.
                        birthDate = InputUtils.handleParseError(e);
                    }
                    calendar.setTime(birthDate);
                }

                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int date = calendar.get(Calendar.DATE);

                // Calendar.MONTH is zero-based, which is the form DatePickerDialog takes, so no
                // adjustment is needed.
                DatePickerDialog datePickerDialog = new DatePickerDialog(CustomerRegistration.this, new CustomerDateSetListener(CustomerRegistration.this), year, month, date);
                InputUtils.configureDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
            }
        });


        ViewUtils.applyClickEffect(registerButton, birthDateField, emailVerifyButton, mobileVerifyButton);

        // One AllCaps filter array is shared by all eight fields below, so text typed into them is
        // upper-cased.
        InputFilter[] filter = new InputFilter[1];
        filter[DEFAULT_INDEX] = new InputFilter.AllCaps();
        businessNameField.setFilters(filter);
        firstNameField.setFilters(filter);
        lastNameField.setFilters(filter);
        addressField.setFilters(filter);
        cityField.setFilters(filter);
        talukaField.setFilters(filter);
        districtField.setFilters(filter);
        stateField.setFilters(filter);

        // When login_pref already holds both username and password, the screen closes at once and
        // no referral link is read.
        SharedPreferences sharedPreferences = getSharedPreferences("login_pref", MODE_PRIVATE);
        if (sharedPreferences.contains("username") && sharedPreferences.contains("password")) {
            finish();
        } else {
            try {
                // Reads the Firebase dynamic link that may have opened this screen. Both listeners
                // are scoped to this activity, so they are removed when it stops.
                FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent()).addOnSuccessListener(this, new OnSuccessListener() {
                    @Override
                    public void onSuccess(Object result) {
                        PendingDynamicLinkData pendingDynamicLinkData = (PendingDynamicLinkData) result;
                        // Get deep link from result (may be null if no link is found).
                        Uri deepLink = null;
                        if (pendingDynamicLinkData != null) {
                            Uri linkData = pendingDynamicLinkData.getLink();
                            if (linkData != null) {
                                String link = linkData.toString();
                                if (link != null) {
                                    deepLink = Uri.parse(link);
                                }
                            }
                        }

                        // getBooleanQueryParameter is true when referrer is present with any value
                        // other than "false" or "0". A referrer given as "0" is therefore not
                        // used.
                        if (deepLink != null && deepLink.getBooleanQueryParameter("referrer", false)) {
                            String retailerId = deepLink.getQueryParameter("referrer");

                            if(retailerId!=null){
                                referCode = retailerId;
                            }
                        }
                    }
                }).addOnFailureListener(this, new CustomerRegistrationFailureListener());
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Click handler for the mobile verify button. It sends CHECK_MOBILE only when InputUtils
     * accepts the number; otherwise it puts an error on the field and focuses it.
     */
    public void onVerifyMobileClick(View view) {
        if (InputUtils.isValidMobile(mobileField)) {
            HashMap<String, String> params = new HashMap<>();
            InputUtils.putText(mobileField, params, "mobile");
            // Tags the request, so onResult reads the reply as a mobile availability check.
            pendingAction = actionMobile;

            ApiCall apiCall = new ApiCall(CustomerRegistration.this, CustomerRegistration.this, ApiUrls.CHECK_MOBILE, params, CustomerRegistration.this, Boolean.TRUE);
            apiCall.send();
        } else {
            mobileField.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            mobileField.requestFocus();
        }
    }

    /**
     * Follows the same flow as the mobile check, but tests the trimmed text against Android's
     * EMAIL_ADDRESS pattern before sending CHECK_EMAIL.
     */
    public void onVerifyEmailClick(View view) {
        if (Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString().trim()).matches()) {
            HashMap<String, String> params = new HashMap<>();
            InputUtils.putText(emailField, params, "email");
            pendingAction = actionEmail;

            ApiCall apiCall = new ApiCall(CustomerRegistration.this, CustomerRegistration.this, ApiUrls.CHECK_EMAIL, params, CustomerRegistration.this, Boolean.TRUE);
            apiCall.send();
        } else {
            emailField.setError(getResources().getString(R.string.please_enter_valid_email_id));
            emailField.requestFocus();
        }
    }

    @Override
    public final void onResult(String result, boolean isConnectionError) {
        if (!isConnectionError) {
            if (pendingAction.compareTo(actionPincode) == 0) {
                // Any reply other than the NOT_FOUND code is parsed as JSON with taluka, district
                // and state keys. A missing key throws JSONException, which is only logged, and
                // any field set before that key keeps its new value.
                if (!result.equals(ResponseCode.NOT_FOUND.toString())) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        talukaField.setText(jsonObject.getString("taluka"));
                        districtField.setText(jsonObject.getString("district"));
                        stateField.setText(jsonObject.getString("state"));
                        // The country is fixed here rather than read from the reply.
                        countryView.setText("India");
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AppUtils.showToast(this, getResources().getString(R.string.invalid_pincode));
                }
            } else if (pendingAction.compareTo(actionMobile) == 0) {
                // Locks the confirmed mobile field so it cannot be edited after the check, then
                // reveals the email field and its verify button.
                if (result.equals(ResponseCode.AVAILABLE.toString())) {
                    mobileLayout.setBoxBackgroundColorResource(R.color.light_gray);
                    mobileLayout.setEnabled(false);
                    mobileVerifyButton.setVisibility(View.GONE);
                    emailLayout.setVisibility(View.VISIBLE);
                    emailVerifyButton.setVisibility(View.VISIBLE);
                } else if (result.equals(ResponseCode.ALREADY_EXISTS.toString())) {
                    AppUtils.showToast(this, getResources().getString(R.string.mobile_number_already_exists));
                }
            } else if (pendingAction.compareTo(actionEmail) == 0) {
                // Locks the confirmed email field and shows the verified indicator in place of the
                // button.
                if (result.equals(ResponseCode.AVAILABLE.toString())) {
                    emailLayout.setBoxBackgroundColorResource(R.color.light_gray);
                    emailLayout.setEnabled(false);
                    emailVerifiedLayout.setVisibility(View.VISIBLE);
                    emailVerifyButton.setVisibility(View.GONE);
                } else if (result.equals(ResponseCode.ALREADY_EXISTS.toString())) {
                    AppUtils.showToast(this, getResources().getString(R.string.email_id_already_exists));
                }
            }
        }
    }

    /**
     * Validates the form from top to bottom and stops at the first problem, either flagging that
     * field or showing a toast. Only when every check passes is the data sent on.
     */
    public void onRegisterClick(View view) {
        boolean isValid;

        String gstNo = InputUtils.getEditValue(gstNumberField);

        // The GST number is optional: an empty value passes, and any other value must be exactly
        // 15 characters and pass AppUtils.isValidGst. This check runs before the account type and
        // every other field.
        if(gstNo.equals("") || (gstNo.length() == 15 && AppUtils.isValidGst(gstNo))) {
            if (!(InputUtils.textEquals(accountTypeView, ""))) {
                if (InputUtils.textEquals(firstNameField, "")) {
                    isValid = false;
                    firstNameField.setError(getResources().getString(R.string.please_enter_first_name));
                    firstNameField.requestFocus();
                } else if (InputUtils.textEquals(lastNameField, "")) {
                    isValid = false;
                    lastNameField.setError(getResources().getString(R.string.please_enter_last_name));
                    lastNameField.requestFocus();
                } else if (InputUtils.textEquals(mobileField, "")) {
                    isValid = false;
                    mobileField.setError(getResources().getString(R.string.please_enter_mobile_number));
                    mobileField.requestFocus();
                } else if (!InputUtils.textEquals(mobileField, "") && InputUtils.getTextLength(mobileField) != 10) {
                    isValid = false;
                    mobileField.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileField.requestFocus();
                } else if (InputUtils.textEquals(emailField, "")) {
                    isValid = false;
                    emailField.setError(getResources().getString(R.string.please_enter_email_id));
                    emailField.requestFocus();
                } else if (!InputUtils.textEquals(emailField, "") && !Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString().trim()).matches()) {
                    isValid = false;
                    emailField.setError(getResources().getString(R.string.please_enter_valid_email_id));
                    emailField.requestFocus();
                } else if (InputUtils.textEquals(birthDateField, "")) {
                    isValid = false;
                    AppUtils.showToast(this, getResources().getString(R.string.please_enter_birth_date));
                } else if (InputUtils.textEquals(addressField, "")) {
                    isValid = false;
                    addressField.setError(getResources().getString(R.string.please_enter_address));
                    addressField.requestFocus();
                } else if (InputUtils.textEquals(pincodeField, "")) {
                    isValid = false;
                    pincodeField.setError(getResources().getString(R.string.please_enter_pincode));
                    pincodeField.requestFocus();
                } else if (!InputUtils.textEquals(pincodeField, "") && InputUtils.getTextLength(pincodeField) != 6) {
                    isValid = false;
                    pincodeField.setError(getResources().getString(R.string.please_enter_valid_pincode));
                    pincodeField.requestFocus();
                } else if (InputUtils.textEquals(cityField, "")) {
                    isValid = false;
                    cityField.setError(getResources().getString(R.string.please_enter_village));
                    cityField.requestFocus();
                } else if (InputUtils.textEquals(talukaField, "")) {
                    isValid = false;
                    talukaField.setError(getResources().getString(R.string.please_enter_taluka));
                    talukaField.requestFocus();
                } else if (InputUtils.textEquals(districtField, "")) {
                    isValid = false;
                    districtField.setError(getResources().getString(R.string.please_enter_district));
                    districtField.requestFocus();
                } else if (InputUtils.textEquals(stateField, "")) {
                    isValid = false;
                    stateField.setError(getResources().getString(R.string.please_enter_state));
                    stateField.requestFocus();
                } else if (!termsCheckBox.isChecked()) {
                    isValid = false;
                    AppUtils.showToast(this, getResources().getString(R.string.please_check_terms_and_conditions));
                } else {
                    isValid = true;
                }
            } else {
                isValid = false;
                AppUtils.showToast(this, getResources().getString(R.string.please_select_account_type));
            }
        } else {
            isValid = false;
            gstNumberField.setError(getResources().getString(R.string.please_enter_valid_gst_number));
            gstNumberField.requestFocus();
        }

        if (isValid) {
            HashMap<String, String> params = new HashMap<>();
            // Maps the selected label back to the type code that is sent: the customer label gives
            // "6", the retailer label gives "5", and any other text gives an empty string.
            params.put("customer_type", (InputUtils.getTextValue(accountTypeView).equals(getResources().getString(R.string.customer))) ? String.valueOf(6) : (InputUtils.getTextValue(accountTypeView).equals(getResources().getString(R.string.retailer))) ? String.valueOf(5) : "");
            params.put("business_name", businessNameField.getText().toString().trim());
            params.put("gst_number", gstNumberField.getText().toString().trim());
            params.put("first_name", firstNameField.getText().toString().trim());
            params.put("last_name", lastNameField.getText().toString().trim());

            // Converts the stored dd/MM/yyyy text to yyyy-MM-dd; for example, "05/03/1990" becomes
            // "1990-03-05". If parsing fails, dob is sent empty.
            String dob = "";
            try {
                Date date=new SimpleDateFormat("dd/MM/yyyy").parse(birthDateField.getText().toString().trim());
                dob = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            params.put("date_of_birth", dob);
            params.put("address", addressField.getText().toString().trim());
            params.put("village", cityField.getText().toString().trim());
            params.put("pincode", pincodeField.getText().toString().trim());
            params.put("taluka", talukaField.getText().toString().trim());
            params.put("district", districtField.getText().toString().trim());
            params.put("state", stateField.getText().toString().trim());
            params.put("email", emailField.getText().toString().trim());
            params.put("mobile", mobileField.getText().toString().trim());
            // Still empty unless the dynamic link listener found a referrer before this click.
            params.put("refer_code", referCode);

            // The whole map travels as the CustomerDetails extra, and 9999 is the request code
            // that onActivityResult checks for.
            Intent intent = new Intent(CustomerRegistration.this, CustomerVerifyOTP.class);
            intent.putExtra("CustomerDetails", params);
            startActivityForResult(intent, 9999);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if(requestCode == 9999) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
