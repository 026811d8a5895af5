/*
 * Collects a new member's personal and address details across two tabs, checks them, and posts
 * them to the registration endpoint through ApiCall, with this activity as the listener for every
 * reply. Three kinds of request share one callback: choosing an account type fetches its package
 * list, typing a six-digit pincode fetches taluka, district and state, and the register button
 * submits the form. Before each send, requestState is set to that request's code, and onResult
 * reads it to decide how to parse the reply, so the most recently sent request decides how any
 * reply is handled. Package choices live in packageItems, and the chosen id lives in
 * packageIdView, where "0" means none.
 */
package com.fennotro.other_services;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiResponseListener;
import app.core.ResponseCode;
import app.core.ViewUtils;


import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.shreerecharge.R;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.core.ApiCall;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.InputUtils;

/**
 * Implements ApiResponseListener, so each ApiCall built here can pass this activity as its
 * listener and every result arrives in onResult.
 */
public class MemberRegistration extends AppCompatActivity implements ApiResponseListener {

    /**
     * Holds two tabs: index 0 for personal fields and index 1 for address fields. Validation
     * switches to the tab that holds the first bad field.
     */
    public TabHost tabHost;
    public TextInputEditText firstName, lastName, mobileNumber, emailId, pincode;
    public TextInputEditText village, district, state, taluka, address;
    public TextInputEditText businessName, gstNumber, birthDate;
    public TextInputLayout commissionInputLayout;
    public TextInputEditText selectPackageInput;
    public TextInputLayout emailLayout, mobileNumberLayout, selectPackageLayout;
    public AutoCompleteTextView accountTypeInput;
    public TextView packageIdView, countryView, commissionView;
    public LinearLayout commissionTypeLayout, commissionLayout;
    /**
     * Code of the request sent most recently. It starts at 0, which matches none of the three
     * codes, so onResult does nothing until one of them is set.
     */
    public Integer requestState = 0;
    /**
     * Request codes compared with requestState in onResult. Each send sets requestState to one of
     * these just before calling send.
     */
    public final Integer REGISTER_REQUEST = 1, PACKAGE_LIST_REQUEST = 2, PINCODE_REQUEST = 3;
    public Button registerButton;

    /**
     * Package loading on account-type choice and the package check in onRegisterClick both run
     * only while this equals "1".
     */
    public String accountMode = "1";

    /**
     * Backs the package dialog. onResult replaces it with a new list on each package reply, and
     * the dialog builds a fresh adapter on every open, so it always shows the latest list.
     */
    public ArrayList<PackageItem> packageItems = new ArrayList<>();
    public static final int DEFAULT_INDEX = 0;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_registration);

        // getSupportActionBar is used without a null check, so the activity's theme must supply an
        // action bar.
        getSupportActionBar().setTitle(R.string.member_registration);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        tabHost = (TabHost) findViewById(R.id.tabHost);

        // setup must run before addTab when the TabHost is found by id rather than hosted by a
        // TabActivity.
        tabHost.setup();

        TabHost.TabSpec spec = tabHost.newTabSpec(getResources().getString(R.string.personal));
        spec.setContent(R.id.tab1);
        spec.setIndicator(getResources().getString(R.string.personal));
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec(getResources().getString(R.string.address));
        spec.setContent(R.id.tab2);
        spec.setIndicator(getResources().getString(R.string.address));
        tabHost.addTab(spec);

        firstName = (TextInputEditText) findViewById(R.id.txtFirstName);
        lastName = (TextInputEditText) findViewById(R.id.txtLastName);
        mobileNumber = (TextInputEditText) findViewById(R.id.txtMobileNumber);
        emailId = (TextInputEditText) findViewById(R.id.txtEmailID);
        pincode = (TextInputEditText) findViewById(R.id.txtPincode);
        registerButton = (Button) findViewById(R.id.btnRegister);
        selectPackageInput = findViewById(R.id.txtSelectPackage);
        accountTypeInput = (AutoCompleteTextView) findViewById(R.id.txtAccountType);

        packageIdView = (TextView) findViewById(R.id.tvPackageID);

        businessName = (TextInputEditText) findViewById(R.id.txtBusinessName);
        gstNumber = (TextInputEditText) findViewById(R.id.txtGSTNumber);
        birthDate = (TextInputEditText) findViewById(R.id.txtBirthDate);

        commissionTypeLayout = (LinearLayout) findViewById(R.id.commissionTypeLayout);
        commissionLayout = (LinearLayout) findViewById(R.id.commissionLayout);

        selectPackageLayout = findViewById(R.id.txtIpSelectPackage);
        commissionView = (TextView) findViewById(R.id.tvCommission);
        commissionInputLayout = findViewById(R.id.txtIpCommission);
        TextInputEditText commissionInput = findViewById(R.id.txtCommission);
        mobileNumberLayout = findViewById(R.id.txtIpMobileNumber);
        emailLayout = findViewById(R.id.txtIpEmail);

        TextInputLayout birthDateLayout = findViewById(R.id.txtIpBirthDate);
        // Customer and retailer are always offered. Distributor is added only when the current
        // user's id starts with "MD".
        ArrayList<String> accountTypeList = new ArrayList<>();
        accountTypeList.add(getResources().getString(R.string.customer));
        accountTypeList.add(getResources().getString(R.string.retailer));
        if (AppUtils.currentUser.getId().startsWith("MD")) {
            accountTypeList.add(getResources().getString(R.string.distributor));
        }
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(MemberRegistration.this, R.layout.list_item, R.id.txt, accountTypeList);
        accountTypeInput.setAdapter(arrayAdapter);
        // Opens the full list on tap, so the field works as a picker rather than a typed input.
        accountTypeInput.setOnClickListener(v -> accountTypeInput.showDropDown());
        // Picking a type requests that type's packages and clears any earlier package choice.
        accountTypeInput.setOnItemClickListener((parent, view, position, id) -> {

            if (accountMode.equals("1")) {
                if (InputUtils.textEquals(accountTypeInput, "")) {
                    AppUtils.showToast(MemberRegistration.this, getResources().getString(R.string.please_select_account_type));
                } else {
                    // requestState is set before the request is built so that the reply is routed
                    // to the package branch of onResult.
                    requestState = PACKAGE_LIST_REQUEST;
                    HashMap<String, String> data = new HashMap<>();

                    String accountType;

                    // Account type ids: customer 6, retailer 5, distributor 4
                    String txtAccountType = InputUtils.getTextValue(accountTypeInput);
                    if (txtAccountType.equals(getResources().getString(R.string.customer))) {
                        accountType = String.valueOf(6);
                    } else if (txtAccountType.equals(getResources().getString(R.string.retailer))) {
                        accountType = String.valueOf(5);
                    } else if (txtAccountType.equals(getResources().getString(R.string.distributor))) {
                        accountType = String.valueOf(4);
                    } else {
                        accountType = "";
                    }
                    // Sends an empty encoded value if the text matches none of the three labels.
                    data.put("type", AppUtils.encode(accountType));

                    // Replies arrive in onResult, which rebuilds packageItems from a JSON array.
                    ApiCall apiRequest = new ApiCall(MemberRegistration.this, MemberRegistration.this, ApiUrls.PACKAGE_LIST, data, MemberRegistration.this, Boolean.TRUE);
                    apiRequest.send();
                }
                // Runs even when no request was sent, so a package chosen for a previous type is
                // dropped and must be picked again; "0" is the value onRegisterClick treats as no
                // package.
                packageIdView.setText("0");
                selectPackageInput.setText("");
            }
        });

        Intent intent = getIntent();
        // A caller that passes MobileNumber gets that field filled and locked; the email is locked
        // only when EmailID is passed as well.
        if (intent.hasExtra("MobileNumber")) {
            mobileNumber.setText(intent.getStringExtra("MobileNumber"));
            mobileNumber.setEnabled(false);

            if (intent.hasExtra("EmailID")) {
                emailId.setText(intent.getStringExtra("EmailID"));
                emailId.setEnabled(false);
            } else {
                emailLayout.setBoxBackgroundColor(getResources().getColor(android.R.color.white));
                emailId.setCompoundDrawables(null, null, null, null);
            }
        } else {
            // Fields left editable get a white box and lose their compound drawables.
            mobileNumberLayout.setBoxBackgroundColor(getResources().getColor(android.R.color.white));
            mobileNumber.setCompoundDrawables(null, null, null, null);
            emailLayout.setBoxBackgroundColor(getResources().getColor(android.R.color.white));
            emailId.setCompoundDrawables(null, null, null, null);
        }

        village = (TextInputEditText) findViewById(R.id.txtCity);
        district = (TextInputEditText) findViewById(R.id.txtDistrict);
        state = (TextInputEditText) findViewById(R.id.txtState);
        taluka = (TextInputEditText) findViewById(R.id.txtTaluka);
        address = (TextInputEditText) findViewById(R.id.txtAddress);

        countryView = (TextView) findViewById(R.id.tvCountry);

        // Watches every edit of the pincode field; only afterTextChanged acts.
        pincode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Look up taluka, district and state once a full pincode is entered
                if (InputUtils.getTextLength(pincode) == 6) {
                    // Each edit that leaves the length at 6 sends a new lookup; for example,
                    // deleting and retyping the last digit of 411001 sends a second request.
                    HashMap<String, String> data = new HashMap<>();
                    InputUtils.putText(pincode, data, "pincode");
                    requestState = PINCODE_REQUEST;
                    ApiCall apiRequest = new ApiCall(MemberRegistration.this, MemberRegistration.this, ApiUrls.PINCODE, data, MemberRegistration.this, Boolean.TRUE);
                    apiRequest.send();
                }
            }
        });

        // Builds a new dialog on each tap, listing packageItems by name through
        // PackageItem.toString; the item listener receives both the list view and the dialog.
        selectPackageInput.setOnClickListener(view -> {

            AlertDialog.Builder a_builder = new AlertDialog.Builder(MemberRegistration.this);
            a_builder.setTitle(R.string.select_package);
            ListView listView = new ListView(MemberRegistration.this);
            ArrayAdapter<PackageItem> arrayAdapter1 = new ArrayAdapter<>(MemberRegistration.this, android.R.layout.simple_list_item_1, packageItems);
            listView.setAdapter(arrayAdapter1);
            a_builder.setView(listView);

            final AlertDialog dialog = a_builder.create();
            // An exception from show is printed instead of ending the activity.
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            listView.setOnItemClickListener(new MemberRegistrationSuggestionClickListener(MemberRegistration.this, listView, dialog));
        });

        // Opens a date picker at the current birth date, or at today when the field is empty. For
        // example, the text 05/03/1990 opens at day 5, month index 2 and year 1990, because
        // Calendar months count from 0.
        birthDate.setOnClickListener(view -> {
            Calendar cal = Calendar.getInstance();
            Date date;
            if (!InputUtils.textEquals(birthDate, "")) {
                SimpleDateFormat inputSdf = new SimpleDateFormat("dd/MM/yyyy");
                try {
                    date = inputSdf.parse(birthDate.getText().toString().trim());
                } catch (ParseException e) {
                    // On an unparseable date, the value from InputUtils.handleParseError is passed
                    // straight to setTime.
                    date = InputUtils.handleParseError(e);
                }
                cal.setTime(date);
            }
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = new DatePickerDialog(MemberRegistration.this, new MemberRegistrationDateListener(MemberRegistration.this), year, month, day);
            DatePicker datePicker = datePickerDialog.getDatePicker();
            // Further setup of the picker and dialog is left to InputUtils.configureDatePicker.
            InputUtils.configureDatePicker(datePicker, datePickerDialog);
        });

        ViewUtils.applyClickEffect(registerButton, selectPackageInput, birthDate);

        // setFilters replaces a field's whole filter array, so any filter declared for these eight
        // fields in the layout no longer applies; only upper-casing remains.
        businessName.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        firstName.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        lastName.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        address.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        village.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        taluka.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        district.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        state.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        // Commission rows are hidden on every start of the screen.
        commissionTypeLayout.setVisibility(View.GONE);
        commissionLayout.setVisibility(View.GONE);
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure, marking that field,
     * focusing it and switching to its tab. The form is sent only when every check passes.
     */
    public void onRegisterClick(View view) {

        Boolean valid;

        String gst = InputUtils.getInputValue(gstNumber);
        BigDecimal commission = BigDecimal.ZERO;

        if (InputUtils.textEquals(accountTypeInput, "")) {
            valid = Boolean.FALSE;
            AppUtils.showToast(MemberRegistration.this, getResources().getString(R.string.please_select_account_type));
            tabHost.setCurrentTab(0);
        } else if (InputUtils.textEquals(firstName, "")) {
            valid = Boolean.FALSE;
            firstName.setError(getResources().getString(R.string.please_enter_first_name));
            tabHost.setCurrentTab(0);
            firstName.requestFocus();
        } else if (InputUtils.textEquals(lastName, "")) {
            valid = Boolean.FALSE;
            lastName.setError(getResources().getString(R.string.please_enter_last_name));
            tabHost.setCurrentTab(0);
            lastName.requestFocus();
        } else if (InputUtils.textEquals(mobileNumber, "")) {
            valid = Boolean.FALSE;
            mobileNumber.setError(getResources().getString(R.string.please_enter_mobile_number));
            tabHost.setCurrentTab(0);
            mobileNumber.requestFocus();
        } else if (!InputUtils.textEquals(mobileNumber, "") && InputUtils.getTextLength(mobileNumber) != 10) {
            valid = Boolean.FALSE;
            mobileNumber.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            tabHost.setCurrentTab(0);
            mobileNumber.requestFocus();
        } else if (InputUtils.textEquals(emailId, "")) {
            valid = Boolean.FALSE;
            emailId.setError(getResources().getString(R.string.please_enter_email_id));
            tabHost.setCurrentTab(0);
            emailId.requestFocus();
        } else if (!InputUtils.textEquals(emailId, "") && !android.util.Patterns.EMAIL_ADDRESS.matcher(emailId.getText().toString().trim()).matches()) {
            valid = Boolean.FALSE;
            emailId.setError(getResources().getString(R.string.please_enter_valid_email_id));
            tabHost.setCurrentTab(0);
            emailId.requestFocus();
        } else if (accountMode.equals("1") && InputUtils.textEquals(packageIdView, "0")) {
            valid = Boolean.FALSE;
            AppUtils.showToast(MemberRegistration.this, getResources().getString(R.string.please_select_package));
            tabHost.setCurrentTab(0);
        } else if (!gst.equals("") && (gst.length() != 15 || !AppUtils.isValidGst(gst))) {
            valid = Boolean.FALSE;
            gstNumber.setError(getResources().getString(R.string.please_enter_valid_gst_number));
            gstNumber.requestFocus();
            tabHost.setCurrentTab(0);
        } else if (InputUtils.textEquals(birthDate, "")) {
            valid = Boolean.FALSE;
            AppUtils.showToast(MemberRegistration.this, getResources().getString(R.string.please_enter_birth_date));
            tabHost.setCurrentTab(0);
        } else if (InputUtils.textEquals(address, "")) {
            valid = Boolean.FALSE;
            address.setError(getResources().getString(R.string.please_enter_address));
            tabHost.setCurrentTab(1);
            address.requestFocus();
        } else if (InputUtils.textEquals(pincode, "")) {
            valid = Boolean.FALSE;
            pincode.setError(getResources().getString(R.string.please_enter_pincode));
            tabHost.setCurrentTab(1);
            pincode.requestFocus();
        } else if (!InputUtils.textEquals(pincode, "") && InputUtils.getTextLength(pincode) != 6) {
            valid = Boolean.FALSE;
            pincode.setError(getResources().getString(R.string.please_enter_valid_pincode));
            tabHost.setCurrentTab(1);
            pincode.requestFocus();
        } else if (InputUtils.textEquals(village, "")) {
            valid = Boolean.FALSE;
            village.setError(getResources().getString(R.string.please_enter_village));
            tabHost.setCurrentTab(1);
            village.requestFocus();
        } else if (InputUtils.textEquals(taluka, "")) {
            valid = Boolean.FALSE;
            taluka.setError(getResources().getString(R.string.please_enter_taluka));
            tabHost.setCurrentTab(1);
            taluka.requestFocus();
        } else if (InputUtils.textEquals(district, "")) {
            valid = Boolean.FALSE;
            district.setError(getResources().getString(R.string.please_enter_district));
            tabHost.setCurrentTab(1);
            district.requestFocus();
        } else if (InputUtils.textEquals(state, "")) {
            valid = Boolean.FALSE;
            state.setError(getResources().getString(R.string.please_enter_state));
            tabHost.setCurrentTab(1);
            state.requestFocus();
        } else {
            valid = Boolean.TRUE;
        }

        // Builds the request map: typed values are added through InputUtils.putText, and computed
        // ones through AppUtils.encode.
        if (valid) {
            HashMap<String, String> data = new HashMap<>();

            String accountTypes;

            // Uses the same label-to-id mapping as the account type listener, sent under
            // customer_type instead of type.
            String txtAccountType = InputUtils.getTextValue(accountTypeInput);
            if (txtAccountType.equals(getResources().getString(R.string.customer))) {
                accountTypes = String.valueOf(6);
            } else if (txtAccountType.equals(getResources().getString(R.string.retailer))) {
                accountTypes = String.valueOf(5);
            } else if (txtAccountType.equals(getResources().getString(R.string.distributor))) {
                accountTypes = String.valueOf(4);
            } else {
                accountTypes = "";
            }

            data.put("customer_type", AppUtils.encode(accountTypes));
            InputUtils.putText(businessName, data, "business_name");
            InputUtils.putText(gstNumber, data, "gst_number");
            InputUtils.putText(firstName, data, "first_name");
            // The last name is trimmed here before encoding.
            String txtLastName = lastName.getText().toString().trim();
            data.put("last_name", AppUtils.encode(txtLastName));

            // Converts dd/MM/yyyy to yyyy-MM-dd, so 05/03/1990 becomes 1990-03-05. If parsing
            // fails, the stack trace is printed and an empty string is sent.
            String txtBirthDate = "";
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                Date bDate = simpleDateFormat.parse(birthDate.getText().toString().trim());
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                txtBirthDate = sdf.format(bDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            data.put("date_of_birth", AppUtils.encode(txtBirthDate));

            InputUtils.putText(address, data, "address");
            InputUtils.putText(village, data, "village");
            InputUtils.putText(pincode, data, "pincode");
            InputUtils.putText(taluka, data, "taluka");
            InputUtils.putText(district, data, "district");
            InputUtils.putText(state, data, "state");
            InputUtils.putText(emailId, data, "email");
            InputUtils.putText(mobileNumber, data, "mobile");
            // The upline id comes from AppUtils.UPLINE_ID, not from any field on this screen.
            data.put("upline_id", AppUtils.encode(AppUtils.UPLINE_ID));
            // The package id is read from packageIdView, which holds "0" when no package was
            // selected.
            InputUtils.putText(packageIdView, data, "package_id");

            // Set just before sending so that onResult reads the reply as a registration result.
            requestState = REGISTER_REQUEST;
            ApiCall apiRequest = new ApiCall(MemberRegistration.this, MemberRegistration.this, ApiUrls.REGISTER, data, MemberRegistration.this, Boolean.TRUE);
            apiRequest.send();
        }
    }

    /**
     * Dispatches on requestState; replies flagged as errors are ignored entirely.
     */
    @Override
    public final void onResult(String result, boolean isError) {
        if (!isError) {
            if (requestState.compareTo(REGISTER_REQUEST) == 0) {
                // Success closes the activity. Each of the three failure replies shows a toast and
                // keeps the form open for correction. Any other reply shows nothing.
                if (result.equals(ResponseCode.REGISTRATION_SUCCESS.toString())) {
                    AppUtils.showToast(MemberRegistration.this, getResources().getString(R.string.registration_successful));
                    finish();
                } else {
                    if (result.equals(ResponseCode.REGISTRATION_FAILED.toString())) {
                        AppUtils.showToast(MemberRegistration.this, getResources().getString(R.string.registration_failed));
                    } else if (result.equals(ResponseCode.EMAIL_ALREADY_EXISTS.toString())) {
                        AppUtils.showToast(MemberRegistration.this, getResources().getString(R.string.email_id_already_exists));
                    } else if (result.equals("4")) {
                        AppUtils.showToast(MemberRegistration.this, getResources().getString(R.string.mobile_number_already_exists));
                    }
                }
            } else if (requestState.compareTo(PINCODE_REQUEST) == 0) {
                // Any reply other than INVALID_PINCODE is parsed as a JSON object with taluka,
                // district and state strings. A missing key throws at that key, so fields set
                // before it keep their new values.
                if (!result.equals(ResponseCode.INVALID_PINCODE.toString())) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        taluka.setText(jsonObject.getString("taluka"));
                        district.setText(jsonObject.getString("district"));
                        state.setText(jsonObject.getString("state"));
                        // The country label is set only after all three keys have been read.
                        countryView.setText("India");
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                } else {
                    AppUtils.showToast(MemberRegistration.this, getResources().getString(R.string.invalid_pincode));
                }
            } else if (requestState.compareTo(PACKAGE_LIST_REQUEST) == 0) {
                // The old list is dropped before parsing, so a reply that fails partway leaves
                // only the items read before the failure, or none.
                packageItems = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        // Each array element must carry package_id and package_name strings; a
                        // missing key ends the loop through the catch below.
                        String id = jsonObject.getString("package_id");
                        String name = jsonObject.getString("package_name");
                        PackageItem item = new PackageItem(id, name);
                        packageItems.add(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Up navigation behaves like the back button; onBackPressed runs before the superclass
     * handler.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Pairs a package id with its display name. It is an inner class, so each instance holds a
     * reference to the activity.
     */
    public final class PackageItem {
        public String packageId, packageName;

        public PackageItem(String packageId, String packageName) {
            this.packageId = packageId;
            this.packageName = packageName;
        }

        /**
         * ArrayAdapter shows each item's toString, so the package dialog lists names, not ids.
         */
        @Override
        public final String toString() {
            return packageName;
        }
    }
}
