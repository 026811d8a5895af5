/*
 * Collects a new user's registration details through a three-tab form and sends them to the
 * server. onCreate builds the personal, address and credentials tabs, then hides the credentials
 * tab's indicator and several optional fields. It prefills mobile, email and refer code from
 * launch extras, and sets a pincode watcher that requests taluka, district and state once six
 * characters are entered. onRegisterClick runs an ordered chain of checks, then packs the form
 * into a parameter map and posts it. Both requests set the shared currentRequest field, and
 * onResult reads it to decide whether a reply is a registration outcome or a pincode lookup.
 */
package com.fennotro;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.TabHost;
import android.widget.TextView;


import androidx.appcompat.app.AppCompatActivity;

import app.core.AppUtils;
import app.core.ViewUtils;
import app.core.ResponseCode;
import app.core.ApiUrls;
import app.core.AppConstants;
import app.util.InputUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.shreerecharge.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import app.core.ApiCall;
import app.core.ApiResponseListener;

/**
 * Acts as its own ApiResponseListener, so every ApiCall started here passes this activity as the
 * listener and reports back through onResult.
 */
public class Registration extends AppCompatActivity implements ApiResponseListener {

    public AutoCompleteTextView type;
    public EditText firstName, lastName, mobileNumber, email, pincode, businessName, gstNumber, birthDate, city, district, state, taluka, address;
    public Button register;
    public TextInputEditText password, confirmPassword, pin, confirmPin, referCode, middleNameEditText, occupationEditText, nomineeNameEditText, landmarkEditText;
    public TextInputLayout emailLayout, referCodeLayout, typeLayout, genderLayout, maritalStatusLayout, occupationLayout, nomineeNameLayout, nomineeRelationLayout, landmarkLayout, middleNameLayout;
    public TextView country;
    public CheckBox terms;
    public TabHost tabHost;

    /**
     * Tab index of the personal tab, where most validation failures send the user back to.
     */
    public static final int DEFAULT_INDEX = 0;
    /**
     * Tags which request is in flight so onResult can interpret the reply; it starts at 0, which
     * matches neither constant, so onResult ignores replies until a request has been sent.
     */
    public Integer currentRequest = 0;
    /**
     * Values stored in currentRequest before each ApiCall; onResult compares against them with
     * compareTo, so the two must stay distinct.
     */
    public final Integer REGISTER = 1, PINCODE = 3;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        getSupportActionBar().setTitle(R.string.registration);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        tabHost = findViewById(R.id.tabHost);
        // setup() must run before any addTab call when the TabHost is found by id rather than
        // hosted by a TabActivity.
        tabHost.setup();

        // lets create the tabs
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(getResources().getString(R.string.personal));
        tabSpec.setContent(R.id.tab1);
        tabSpec.setIndicator(getResources().getString(R.string.personal));
        tabHost.addTab(tabSpec);

        tabSpec = tabHost.newTabSpec(getResources().getString(R.string.address));
        tabSpec.setContent(R.id.tab2);
        tabSpec.setIndicator(getResources().getString(R.string.address));
        tabHost.addTab(tabSpec);

        tabSpec = tabHost.newTabSpec(getResources().getString(R.string.credentials));
        tabSpec.setContent(R.id.tab3);
        tabSpec.setIndicator(getResources().getString(R.string.credentials));
        tabHost.addTab(tabSpec);

        // Hides the third tab's indicator (credentials), so the user cannot switch to it by
        // tapping; onRegisterClick reads this visibility to decide whether password and PIN are
        // checked and sent.
        tabHost.getTabWidget().getChildAt(2).setVisibility(View.GONE);

        type = findViewById(R.id.txtAccount);
        firstName = findViewById(R.id.txtFirstName);
        lastName = findViewById(R.id.txtLastName);
        mobileNumber = findViewById(R.id.txtMobileNumber);
        email = findViewById(R.id.txtEmailID);
        pincode = findViewById(R.id.txtPincode);
        register = findViewById(R.id.btnRegister);
        terms = findViewById(R.id.cbTerms);
        businessName = findViewById(R.id.txtBusinessName);
        gstNumber = findViewById(R.id.txtGSTNumber);
        birthDate = findViewById(R.id.txtBirthDate);
        TextInputLayout gstNumberLayout = findViewById(R.id.txtIpGSTNumber);
        TextInputLayout birthDateLayout = findViewById(R.id.txtIpBirthDate);
        emailLayout = findViewById(R.id.txtIpEmail);
        password = findViewById(R.id.txtPassword);
        confirmPassword = findViewById(R.id.txtConfirmPassword);
        pin = findViewById(R.id.txtPIN);
        confirmPin = findViewById(R.id.txtConfirmPIN);
        referCode = findViewById(R.id.txtReferCode);
        referCodeLayout = findViewById(R.id.txtILReferCode);
        typeLayout = findViewById(R.id.txtILAccount);
        genderLayout = findViewById(R.id.txtIpGender);
        AutoCompleteTextView gender = findViewById(R.id.txtGender);
        maritalStatusLayout = findViewById(R.id.txtIpMaritalStatus);
        AutoCompleteTextView maritalStatus = findViewById(R.id.txtMaritalStatus);
        occupationLayout = findViewById(R.id.txtIpOccupation);
        occupationEditText = findViewById(R.id.txtOccupation);
        nomineeNameLayout = findViewById(R.id.txtIpNomineeName);
        nomineeNameEditText = findViewById(R.id.txtNomineeName);
        nomineeRelationLayout = findViewById(R.id.txtIpNomineeRelation);
        AutoCompleteTextView nomineeRelation = findViewById(R.id.txtNomineeRelation);
        landmarkLayout = findViewById(R.id.txtIpLandmark);
        landmarkEditText = findViewById(R.id.txtLandmark);
        middleNameLayout = findViewById(R.id.txtIpMiddleName);
        middleNameEditText = findViewById(R.id.txtMiddleName);

        // Hide Refer Code Layout
        referCodeLayout.setVisibility(View.GONE);
        typeLayout.setVisibility(View.VISIBLE);
        middleNameLayout.setVisibility(View.GONE);
        genderLayout.setVisibility(View.GONE);
        maritalStatusLayout.setVisibility(View.GONE);
        occupationLayout.setVisibility(View.GONE);
        nomineeNameLayout.setVisibility(View.GONE);
        nomineeRelationLayout.setVisibility(View.GONE);
        landmarkLayout.setVisibility(View.GONE);
        // Forces a white box background and removes the email field's compound drawables so it has
        // no icons, regardless of the layout's defaults.
        emailLayout.setBoxBackgroundColor(Color.WHITE);
        email.setCompoundDrawables(null, null, null, null);

        // Terms and Conditions
        String terms_text = "Terms and Conditions";
        // Picks the localized clickable phrase by language code, with English as the fallback for
        // any other language; the phrase is presumably matched inside the checkbox label by
        // linkTextToCheckBox, so it has to match the translated label text.
        if (AppUtils.getLanguage(this).equals("hi")) {
            terms_text = "नियम और शर्तों";
        } else if (AppUtils.getLanguage(this).equals("mr")) {
            terms_text = "अटी व शर्तींशी";
        }

        // Each Pair couples a phrase with the click handler that opens it; here tapping the phrase
        // opens WebViewActivity with the terms title and URL as extras.
        Pair<String, View.OnClickListener> termsPair = new Pair<>(terms_text,
                (View.OnClickListener) view -> {
                    Intent intent = new Intent(Registration.this, WebViewActivity.class);
                    intent.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
                    intent.putExtra("Url", AppConstants.TERMS_URL);
                    startActivity(intent);
                });
        Pair[] spannableTexts = new Pair[]{termsPair};
        AppUtils.linkTextToCheckBox(terms, spannableTexts);

        Intent intent = getIntent();
        // Prefill only happens when both MobileNumber and ReferCode extras are present; the mobile
        // field is then locked, email is filled and locked only if EmailID is also given, and the
        // refer code goes into the hidden field.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("ReferCode")) {
            mobileNumber.setText(intent.getStringExtra("MobileNumber"));
            mobileNumber.setEnabled(false);

            if (intent.hasExtra("EmailID")) {
                email.setText(intent.getStringExtra("EmailID"));
                email.setEnabled(false);
            }

            String refer_code = intent.getStringExtra("ReferCode");
            referCode.setText(refer_code);
        }

        // Account Type
        ArrayList<String> accountTypes = new ArrayList<>();
        accountTypes.add(getResources().getString(R.string.customer));
        accountTypes.add(getResources().getString(R.string.retailer));

        ArrayAdapter arrayAdapter = new ArrayAdapter(this, R.layout.list_item, R.id.txt, accountTypes);
        type.setAdapter(arrayAdapter);
        // Tapping the field opens the list right away instead of waiting for typed text to filter
        // it.
        type.setOnClickListener(view -> type.showDropDown());

        city = findViewById(R.id.txtCity);
        district = findViewById(R.id.txtDistrict);
        state = findViewById(R.id.txtState);
        taluka = findViewById(R.id.txtTaluka);
        address = findViewById(R.id.txtAddress);
        country = findViewById(R.id.tvCountry);

        // Autofill Taluka, District and State
        pincode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit, so a request goes out each time an edit leaves the length
                // at exactly 6, including replacing one digit in a complete pincode; shorter or
                // longer input sends nothing.
                if (InputUtils.getTextLength(pincode) == 6) {
                    HashMap<String, String> jsonParams = new HashMap<String, String>();
                    InputUtils.putText(pincode, jsonParams, "pincode");

                    // Set before sending so onResult treats the reply as a lookup; a later
                    // register click overwrites it, and the next reply is then read as a
                    // registration result.
                    currentRequest = PINCODE;
                    new ApiCall(Registration.this, Registration.this, ApiUrls.PINCODE, jsonParams, Registration.this, Boolean.TRUE).send();
                }
            }
        });

        // Opens the picker at the current birth date if one is set, otherwise at today's date from
        // Calendar.getInstance().
        birthDate.setOnClickListener(view -> {
            Calendar calendar = Calendar.getInstance();
            if (!InputUtils.textEquals(birthDate, "")) {
                String selectedDate = birthDate.getText().toString().trim();
                Date date = null;
                try {
                    // Expects the same dd/MM/yyyy text the picker callback writes; a parse failure
                    // is handed to InputUtils.handleParseError, whose returned Date is used for
                    // the calendar.
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(selectedDate);
                } catch (ParseException e) {
                    date = InputUtils.handleParseError(e);
                }
                calendar.setTime(date);
            }
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(Registration.this, (datePicker, year1, month1, day1) -> {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    // DatePicker months are zero-based, hence month1 + 1; day 5 and month index 0
                    // become "05" and "01", joined with slashes and the year.
                    String date = String.format("%02d", day1) + "/" + String.format("%02d", month1 + 1) + "/" + year1;
                    // Parsing and re-formatting with the same pattern normalizes the text before
                    // it is written to the field.
                    Date myDate = sdf.parse(date);
                    if (myDate != null) {
                        date = sdf.format(myDate);
                        birthDate.setText(date);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, year, month, day);
            // The dialog is built here but shown or limited only through
            // InputUtils.configureDatePicker.
            InputUtils.configureDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
        });

        // The register button and birth date field get the shared click effect from ViewUtils.
        ViewUtils.applyClickEffect(register, birthDate);

        // Uppercase input
        businessName.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        firstName.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        lastName.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        address.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        city.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        taluka.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        district.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        state.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        middleNameEditText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        occupationEditText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        nomineeNameEditText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        landmarkEditText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
    }

    /**
     * The else-if chain stops at the first failing check, so only one error is shown per tap, and
     * fields are checked in the order they appear across the tabs.
     */
    public void onRegisterClick(View view) {
        Boolean validate = true;

        String gst_no = InputUtils.getEditValue(gstNumber);
        int passwordFormLayoutIndex = 2;
        // True only when the credentials tab indicator is visible; onCreate sets it to GONE, so
        // the password and PIN checks and parameters are skipped unless that is changed.
        boolean passwordFormLayoutVisibility = tabHost.getTabWidget().getChildAt(passwordFormLayoutIndex).getVisibility() == View.VISIBLE;

        // GST Number
        boolean checkValid = gst_no.equals("") || (gst_no.length() == 15 && AppUtils.isValidGst(gst_no));
        if (!checkValid) {
            validate = false;
            gstNumber.setError(getResources().getString(R.string.please_enter_valid_gst_number));
            gstNumber.requestFocus();
            tabHost.setCurrentTab(DEFAULT_INDEX);
        } else if (InputUtils.textEquals(type, "")) {
            validate = false;
            AppUtils.showMessage(this, getResources().getString(R.string.please_select_account_type));
            tabHost.setCurrentTab(DEFAULT_INDEX);
        } else if (InputUtils.textEquals(firstName, "")) {
            validate = false;
            firstName.setError(getResources().getString(R.string.please_enter_first_name));
            tabHost.setCurrentTab(DEFAULT_INDEX);
            firstName.requestFocus();
        } else if (InputUtils.textEquals(lastName, "")) {
            validate = false;
            lastName.setError(getResources().getString(R.string.please_enter_last_name));
            tabHost.setCurrentTab(DEFAULT_INDEX);
            lastName.requestFocus();
        } else if (InputUtils.textEquals(mobileNumber, "")) {
            validate = false;
            mobileNumber.setError(getResources().getString(R.string.please_enter_mobile_number));
            tabHost.setCurrentTab(DEFAULT_INDEX);
            mobileNumber.requestFocus();
        } else if (!InputUtils.textEquals(mobileNumber, "") && InputUtils.getTextLength(mobileNumber) != 10) {
            validate = false;
            mobileNumber.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            tabHost.setCurrentTab(DEFAULT_INDEX);
            mobileNumber.requestFocus();
        } else if (InputUtils.textEquals(email, "")) {
            validate = false;
            email.setError(getResources().getString(R.string.please_enter_email_id));
            tabHost.setCurrentTab(DEFAULT_INDEX);
            email.requestFocus();
        } else if (!InputUtils.textEquals(email, "") && !Patterns.EMAIL_ADDRESS.matcher(email.getText().toString().trim()).matches()) {
            validate = false;
            email.setError(getResources().getString(R.string.please_enter_valid_email_id));
            tabHost.setCurrentTab(DEFAULT_INDEX);
            email.requestFocus();
        } else if (InputUtils.textEquals(birthDate, "")) {
            validate = false;
            AppUtils.showMessage(this, getResources().getString(R.string.please_enter_birth_date));
            tabHost.setCurrentTab(DEFAULT_INDEX);
        } else if (InputUtils.textEquals(address, "")) {
            validate = false;
            address.setError(getResources().getString(R.string.please_enter_address));
            tabHost.setCurrentTab(1);
            address.requestFocus();
        } else if (InputUtils.textEquals(pincode, "")) {
            validate = false;
            pincode.setError(getResources().getString(R.string.please_enter_pincode));
            tabHost.setCurrentTab(1);
            pincode.requestFocus();
        } else if (!InputUtils.textEquals(pincode, "") && InputUtils.getTextLength(pincode) != 6) {
            validate = false;
            pincode.setError(getResources().getString(R.string.please_enter_valid_pincode));
            tabHost.setCurrentTab(1);
            pincode.requestFocus();
        } else if (InputUtils.textEquals(city, "")) {
            validate = false;
            city.setError(getResources().getString(R.string.please_enter_village));
            tabHost.setCurrentTab(1);
            city.requestFocus();
        } else if (InputUtils.textEquals(taluka, "")) {
            validate = false;
            taluka.setError(getResources().getString(R.string.please_enter_taluka));
            tabHost.setCurrentTab(1);
            taluka.requestFocus();
        } else if (InputUtils.textEquals(district, "")) {
            validate = false;
            district.setError(getResources().getString(R.string.please_enter_district));
            tabHost.setCurrentTab(1);
            district.requestFocus();
        } else if (InputUtils.textEquals(state, "")) {
            validate = false;
            state.setError(getResources().getString(R.string.please_enter_state));
            tabHost.setCurrentTab(1);
            state.requestFocus();
        } else if (passwordFormLayoutVisibility && !Pattern.compile("^(?=.*?[A-Z])(?=.*?[a-z])(?=.*?[0-9])(?=.*?[#?!@$%^&*-]).{8,}$").matcher(InputUtils.getInputValue(password)).find()) {
            validate = false;
            tabHost.setCurrentTab(2);
            password.setError(getResources().getString(R.string.please_enter_valid_password));
            password.requestFocus();
        } else if (passwordFormLayoutVisibility && !InputUtils.getInputValue(password).equals(confirmPassword.getText().toString().trim())) {
            validate = false;
            tabHost.setCurrentTab(2);
            AppUtils.showMessage(this, getResources().getString(R.string.password_and_confirm_password_do_not_match));
        } else if (passwordFormLayoutVisibility && InputUtils.getTextLength(pin) != 4) {
            validate = false;
            tabHost.setCurrentTab(2);
            pin.setError(getResources().getString(R.string.please_enter_valid_pin));
            pin.requestFocus();
        } else if (passwordFormLayoutVisibility && !InputUtils.getInputValue(pin).equals(confirmPin.getText().toString().trim())) {
            validate = false;
            tabHost.setCurrentTab(2);
            AppUtils.showMessage(this, getResources().getString(R.string.pin_and_confirm_pin_do_not_match));
        } else if (!terms.isChecked()) {
            validate = false;
            AppUtils.showMessage(this, getResources().getString(R.string.please_check_terms_and_conditions));
        }

        if (validate) {
            HashMap<String, String> jsonParams = new HashMap<String, String>();

            // Maps the selected label to a type code: customer gives "6", retailer gives "5", and
            // any other text gives an empty string.
            String identity_type = InputUtils.getTextValue(type).equals(getResources().getString(R.string.customer)) ? String.valueOf(6)
                    : InputUtils.getTextValue(type).equals(getResources().getString(R.string.retailer)) ? String.valueOf(5) : "";
            jsonParams.put("customer_type", AppUtils.encode(identity_type));
            InputUtils.putText(businessName, jsonParams, "business_name");
            InputUtils.putText(firstName, jsonParams, "first_name");
            InputUtils.putText(lastName, jsonParams, "last_name");
            // GST and birth date are encoded here directly; the other fields go through
            // InputUtils.putText under the server's key names.
            jsonParams.put("gst_number", AppUtils.encode(gstNumber.getText().toString().trim()));
            String date_String = "";
            String selectedDate = birthDate.getText().toString().trim();
            SimpleDateFormat formatoldDate = new SimpleDateFormat("dd/MM/yyyy");
            try {
                // Converts dd/MM/yyyy to yyyy-MM-dd, so a day 05 and month 01 entry is sent with
                // the year first; if parsing fails, date_of_birth is sent as an encoded empty
                // string.
                Date format_old_date = formatoldDate.parse(selectedDate);

                SimpleDateFormat formatnewDate = new SimpleDateFormat("yyyy-MM-dd");
                date_String = formatnewDate.format(format_old_date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            jsonParams.put("date_of_birth", AppUtils.encode(date_String));
            InputUtils.putText(email, jsonParams, "email");
            InputUtils.putText(address, jsonParams, "address");
            // The city field is sent under the key "village", matching the village error text used
            // when it is empty.
            InputUtils.putText(city, jsonParams, "village");
            InputUtils.putText(pincode, jsonParams, "pincode");
            InputUtils.putText(taluka, jsonParams, "taluka");
            InputUtils.putText(district, jsonParams, "district");
            InputUtils.putText(state, jsonParams, "state");
            InputUtils.putText(mobileNumber, jsonParams, "mobile");
            InputUtils.putText(referCode, jsonParams, "refer_code");

            // Password and PIN are sent under the same visibility rule the checks used, so hidden
            // credentials are neither checked nor sent.
            if (tabHost.getTabWidget().getChildAt(passwordFormLayoutIndex).getVisibility() == View.VISIBLE) {
                InputUtils.putText(password, jsonParams, "user_password");
                InputUtils.putText(pin, jsonParams, "pin");
            }

            currentRequest = REGISTER;
            // The reply arrives through onResult, which reads currentRequest to tell it apart from
            // a pincode lookup.
            new ApiCall(this, this, ApiUrls.REGISTRATION, jsonParams, this, Boolean.TRUE).send();
        }
    }

    @Override
    public final void onResult(String result, boolean isError) {
        // Replies flagged as errors are ignored here, so the form stays as it is with no message
        // from this method.
        if (!isError) {
            if (currentRequest.compareTo(REGISTER) == 0) {
                // Results are matched against ResponseCode string forms; only success closes the
                // screen, and any registration reply not matching the three codes shows nothing.
                if (result.equals(ResponseCode.SUCCESS.toString())) {
                    AppUtils.showMessage(this, getResources().getString(R.string.registration_successful));
                    finish();
                } else if (result.equals(ResponseCode.FAILED.toString())) {
                    AppUtils.showMessage(this, getResources().getString(R.string.registration_failed));
                } else if (result.equals(ResponseCode.ALREADY_EXISTS.toString())) {
                    // The ALREADY_EXISTS reply is reported as an existing email ID, even though
                    // mobile is also sent.
                    AppUtils.showMessage(this, getResources().getString(R.string.email_id_already_exists));
                }
            } else if (currentRequest.compareTo(PINCODE) == 0) {
                if (result.equals(ResponseCode.INVALID.toString())) {
                    AppUtils.showMessage(this, getResources().getString(R.string.invalid_pincode));
                } else {
                    try {
                        // Any reply other than INVALID is parsed as JSON with taluka, district and
                        // state keys; getString throws on a missing key, so fields set before it
                        // stay filled and the rest, including country, are left unchanged.
                        JSONObject jsonObject = new JSONObject(result);
                        taluka.setText(jsonObject.getString("taluka"));
                        district.setText(jsonObject.getString("district"));
                        state.setText(jsonObject.getString("state"));
                        // Country is fixed text rather than coming from the reply.
                        country.setText("India");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Toolbar up navigation behaves like the back button, finishing this screen, before the
        // superclass result is returned.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
