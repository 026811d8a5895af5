/*
 * Registers a new member under the signed-in user. The user picks an account type, which fetches
 * that type's packages, then picks a package from a dialog, fills in personal and address fields,
 * and submits them to the registration endpoint. Typing a six-digit pincode triggers a lookup that
 * fills in district, state and country. All three requests report back through the single onResult
 * callback. The shared requestState field, set just before each send, decides how a reply is
 * parsed, so every reply is read as belonging to whichever request was sent last.
 */
package com.fennotro.other_services;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ResponseCode;
import app.core.ResultCodes;
import app.core.ViewUtils;



import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.shreerecharge.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.InputUtils;

public class MemberRegistrationNew extends AppCompatActivity implements ApiResponseListener {

    /**
     * Records which request was sent last, so onResult can tell package, pincode and registration
     * replies apart; 0 means nothing has been sent yet.
     */
    public Integer requestState = 0;
    /**
     * Codes compared against requestState in onResult; they only need to differ from each other
     * and from the initial 0.
     */
    public final Integer stateRegister = 1, statePincode = 3, statePackages = 2;

    public AutoCompleteTextView accountTypeInput;
    public TextInputLayout mobileLayout, emailLayout;
    public TextInputEditText packageSelectInput, businessNameInput, firstNameInput, lastNameInput, mobileInput, emailInput, addressInput, pincodeInput, districtInput, stateInput;
    public TextView countryText, packageIdText;
    public Button registerButton;
    /**
     * Filled by the package-list reply and shown in the package dialog; each reply replaces it
     * with a fresh list, so packages from an earlier account type do not linger.
     */
    public ArrayList<PackageItem> packageList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_registration_new);
        getSupportActionBar().setTitle(R.string.member_registration);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        packageIdText = findViewById(R.id.tvPackageID);
        accountTypeInput = findViewById(R.id.txtAccountType);
        TextInputLayout packageInput = findViewById(R.id.txtIpSelectPackage);
        packageSelectInput = findViewById(R.id.txtSelectPackage);
        businessNameInput = findViewById(R.id.txtBusinessName);
        firstNameInput = findViewById(R.id.txtFirstName);
        lastNameInput = findViewById(R.id.txtLastName);
        mobileLayout = findViewById(R.id.txtIpMobileNumber);
        mobileInput = findViewById(R.id.txtMobileNumber);
        emailLayout = findViewById(R.id.txtIpEmail);
        emailInput = findViewById(R.id.txtEmailID);
        addressInput = findViewById(R.id.txtAddress);
        pincodeInput = findViewById(R.id.txtPincode);
        districtInput = findViewById(R.id.txtDistrict);
        stateInput = findViewById(R.id.txtState);
        countryText = findViewById(R.id.tvCountry);
        registerButton = findViewById(R.id.btnRegister);

        ArrayList<String> typeList = new ArrayList<>();
        typeList.add(getResources().getString(R.string.customer));
        typeList.add(getResources().getString(R.string.retailer));

        // The distributor option is offered only when the current user's id starts with "MD";
        // other users see only customer and retailer.
        if (AppUtils.currentUser.getId().startsWith("MD")) {
            typeList.add(getResources().getString(R.string.distributor));
        }

        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(MemberRegistrationNew.this, R.layout.list_item, R.id.txt, typeList);
        accountTypeInput.setAdapter(typeAdapter);

        // Opening the drop-down on a plain tap lets the user choose without typing.
        accountTypeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accountTypeInput.showDropDown();
            }
        });

        // Each choice fetches the packages for that account type and clears any earlier package
        // choice.
        accountTypeInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (InputUtils.textEquals(accountTypeInput, "")) {
                    Integer messageType = ResultCodes.WARNING;
                    AppUtils.showMessage(MemberRegistrationNew.this, getResources().getString(R.string.please_select_account_type));
                } else {
                    requestState = statePackages;
                    HashMap<String, String> params = new HashMap<>();
                    String accountType = InputUtils.getTextValue(accountTypeInput);
                    String type = "";

                    // Maps the shown label back to the numeric type code sent to the server, e.g.
                    // the retailer label sends "5". Matching compares localized strings, so these
                    // labels and typeList must come from the same resources.
                    if (accountType.equals(getResources().getString(R.string.customer))) {
                        type = String.valueOf(6);
                    } else if (accountType.equals(getResources().getString(R.string.retailer))) {
                        type = String.valueOf(5);
                    } else if (accountType.equals(getResources().getString(R.string.distributor))) {
                        type = String.valueOf(4);
                    }

                    params.put("type", AppUtils.encode(type));

                    new ApiCall(MemberRegistrationNew.this, MemberRegistrationNew.this, ApiUrls.PACKAGE_LIST, params, MemberRegistrationNew.this, Boolean.TRUE).send();
                }
                // Resetting the id to "0" makes onRegisterClick refuse to submit until a package
                // is picked again for the new account type.
                packageIdText.setText("0");
                packageSelectInput.setText("");

            }
        });

        // A mobile number in the Intent is shown and locked, and an email extra is only looked at
        // in that case. Without a mobile extra, both boxes get a white background and their
        // compound drawables are removed.
        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber")) {
            mobileInput.setText(intent.getStringExtra("MobileNumber"));
            mobileInput.setEnabled(false);
            if (intent.hasExtra("EmailID")) {
                emailInput.setText(intent.getStringExtra("EmailID"));
                emailInput.setEnabled(false);
            } else {
                emailLayout.setBoxBackgroundColor(Color.WHITE);
                emailInput.setCompoundDrawables(null, null, null, null);
            }
        } else {
            mobileLayout.setBoxBackgroundColor(Color.WHITE);
            mobileInput.setCompoundDrawables(null, null, null, null);
            emailLayout.setBoxBackgroundColor(Color.WHITE);
            emailInput.setCompoundDrawables(null, null, null, null);
        }

        pincodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit while the text is exactly six characters, so retyping the
                // last digit sends a new lookup; any other length sends nothing.
                if (InputUtils.getTextLength(pincodeInput) == 6) {
                    HashMap<String, String> params = new HashMap<>();
                    InputUtils.putText(pincodeInput, params, "pincode");

                    // Set before sending so the reply is parsed as pincode details.
                    requestState = statePincode;
                    new ApiCall(MemberRegistrationNew.this, MemberRegistrationNew.this, ApiUrls.PINCODE_DETAILS, params, MemberRegistrationNew.this, Boolean.TRUE).send();
                }
            }
        });

        // Builds the picker from the current packageList on each tap; if no package reply has
        // arrived yet, the list in the dialog is empty.
        packageSelectInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(MemberRegistrationNew.this);
                builder.setTitle(R.string.select_package);

                final ListView listView = new ListView(MemberRegistrationNew.this);
                listView.setAdapter(new ArrayAdapter<PackageItem>(MemberRegistrationNew.this, android.R.layout.simple_list_item_1, packageList));
                builder.setView(listView);

                final AlertDialog dialog = builder.create();
                try {
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                listView.setOnItemClickListener(new MemberRegistrationNewItemClickListener(MemberRegistrationNew.this, listView, dialog));
            }
        });

        ViewUtils.applyClickEffect(registerButton,packageSelectInput);
        // AllCaps uppercases text as it is typed or pasted into these fields; the mobile, email
        // and pincode fields keep the text as entered.
        businessNameInput.setFilters(new InputFilter[]{ new InputFilter.AllCaps() });
        firstNameInput.setFilters(new InputFilter[]{ new InputFilter.AllCaps() });
        lastNameInput.setFilters(new InputFilter[]{ new InputFilter.AllCaps() });
        addressInput.setFilters(new InputFilter[]{ new InputFilter.AllCaps() });
        districtInput.setFilters(new InputFilter[]{ new InputFilter.AllCaps() });
        stateInput.setFilters(new InputFilter[]{ new InputFilter.AllCaps() });
    }

    /**
     * Makes the toolbar's up arrow behave like the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Validates in a fixed order and stops at the first failure. Only that failure is shown: a
     * field error with focus, or a message for a missing account type or package. Business name is
     * never checked. Parameters are built and sent only when every check passes.
     */
    public void onRegisterClick(View view) {
        Boolean allow = Boolean.TRUE;
        if (!InputUtils.textEquals(accountTypeInput, "")) {
            if (InputUtils.textEquals(firstNameInput, "")) {
                allow = Boolean.FALSE;
                firstNameInput.setError(getResources().getString(R.string.please_enter_first_name));
                firstNameInput.requestFocus();
            } else if (InputUtils.textEquals(lastNameInput, "")) {
                allow = Boolean.FALSE;
                lastNameInput.setError(getResources().getString(R.string.please_enter_last_name));
                lastNameInput.requestFocus();
            } else if (InputUtils.textEquals(mobileInput, "")) {
                allow = Boolean.FALSE;
                mobileInput.setError(getResources().getString(R.string.please_enter_mobile_number));
                mobileInput.requestFocus();
            } else if (! InputUtils.textEquals(mobileInput, "") && InputUtils.getTextLength(mobileInput) != 10) {
                allow = Boolean.FALSE;
                mobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                mobileInput.requestFocus();
            } else if (InputUtils.textEquals(emailInput, "")) {
                allow = Boolean.FALSE;
                emailInput.setError(getResources().getString(R.string.please_enter_email_id));
                emailInput.requestFocus();
            } else if (! InputUtils.textEquals(emailInput, "") && ! Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString().trim()).matches()) {
                allow = Boolean.FALSE;
                emailInput.setError(getResources().getString(R.string.please_enter_valid_email_id));
                emailInput.requestFocus();
            } else if (InputUtils.textEquals(packageIdText, "0")) {
                allow = Boolean.FALSE;
                Integer messageType = ResultCodes.WARNING;
                AppUtils.showMessage(MemberRegistrationNew.this, getResources().getString(R.string.please_select_package));
            } else if (InputUtils.textEquals(addressInput, "")) {
                allow = Boolean.FALSE;
                addressInput.setError(getResources().getString(R.string.please_enter_address));
                addressInput.requestFocus();
            } else if (InputUtils.textEquals(pincodeInput, "")) {
                allow = Boolean.FALSE;
                pincodeInput.setError(getResources().getString(R.string.please_enter_pincode));
                pincodeInput.requestFocus();
            } else if (! InputUtils.textEquals(pincodeInput, "") && InputUtils.getTextLength(pincodeInput) != 6) {
                allow = Boolean.FALSE;
                pincodeInput.setError(getResources().getString(R.string.please_enter_valid_pincode));
                pincodeInput.requestFocus();
            } else if (InputUtils.textEquals(districtInput, "")) {
                allow = Boolean.FALSE;
                districtInput.setError(getResources().getString(R.string.please_enter_district));
                districtInput.requestFocus();
            }  else if (InputUtils.textEquals(stateInput, "")) {
                allow = Boolean.FALSE;
                stateInput.setError(getResources().getString(R.string.please_enter_state));
                stateInput.requestFocus();
            }
        } else {
            allow = Boolean.FALSE;
            Integer messageType = ResultCodes.WARNING;
            AppUtils.showMessage(MemberRegistrationNew.this, getResources().getString(R.string.please_select_account_type));
        }

        if (allow) {
            HashMap<String, String> params = new HashMap<>();

            String accountType = InputUtils.getTextValue(accountTypeInput);
            String type = "";

            // account type codes: customer 6, retailer 5, distributor 4
            if (accountType.equals(getResources().getString(R.string.customer))) {
                type = String.valueOf(6);
            } else if (accountType.equals(getResources().getString(R.string.retailer))) {
                type = String.valueOf(5);
            } else if (accountType.equals(getResources().getString(R.string.distributor))) {
                type = String.valueOf(4);
            }

            // gst_number, village and taluka are not taken from the form; they are always sent as
            // encoded empty strings.
            params.put("customer_type", AppUtils.encode(type));
            params.put("business_name", AppUtils.encode(businessNameInput.getText().toString().trim()));
            params.put("gst_number", AppUtils.encode(""));
            InputUtils.putText(firstNameInput, params, "first_name");
            InputUtils.putText(lastNameInput, params, "last_name");
            params.put("address", AppUtils.encode(addressInput.getText().toString().trim()));
            params.put("village", AppUtils.encode(""));
            params.put("pincode", AppUtils.encode(pincodeInput.getText().toString().trim()));
            params.put("taluka", AppUtils.encode(""));
            InputUtils.putText(districtInput, params, "district");
            InputUtils.putText(stateInput, params, "state");
            InputUtils.putText(emailInput, params, "email");
            InputUtils.putText(mobileInput, params, "mobile");
            // upline_id comes from AppUtils.UPLINE_ID, not from any field on this screen.
            params.put("upline_id", AppUtils.encode(AppUtils.UPLINE_ID));
            InputUtils.putText(packageIdText, params, "package_id");
            // Set just before sending so onResult treats the reply as a registration outcome.
            requestState = stateRegister;
            ApiCall apiCall = new ApiCall(MemberRegistrationNew.this, MemberRegistrationNew.this, ApiUrls.REGISTER, params, MemberRegistrationNew.this, Boolean.TRUE);
            apiCall.send();
        }
    }

    /**
     * Error replies are ignored entirely: the form stays as it is and no message appears.
     */
    @Override
    public void onResult(String result, boolean isError) {
        if (! isError) {
            if (requestState.compareTo(stateRegister) == 0) {
                // Only a successful registration closes the screen. The other known codes show a
                // message and leave the form open for correction, and unrecognised codes do
                // nothing.
                if (result.equals(ResponseCode.REGISTRATION_SUCCESS.toString())) {
                    Integer messageType = ResultCodes.SUCCESS;
                    AppUtils.showMessage(MemberRegistrationNew.this, getResources().getString(R.string.registration_successful));
                    finish();
                } else if (result.equals(ResponseCode.REGISTRATION_FAILED.toString())) {
                    Integer messageType = ResultCodes.WARNING;
                    AppUtils.showMessage(MemberRegistrationNew.this, getResources().getString(R.string.registration_failed));
                } else if (result.equals(ResponseCode.EMAIL_EXISTS.toString())) {
                    Integer messageType = ResultCodes.ERROR;
                    AppUtils.showMessage(MemberRegistrationNew.this, getResources().getString(R.string.email_id_already_exists));
                } else if (result.equals("4")) {
                    Integer messageType = ResultCodes.ERROR;
                    AppUtils.showMessage(MemberRegistrationNew.this, getResources().getString(R.string.mobile_number_already_exists));
                }
            } else if (requestState.compareTo(statePincode) == 0) {
                // Any reply other than the not-found code is parsed as a JSON object with
                // "district" and "state". If "state" is missing, district may already be filled
                // before the exception is caught. The country text is set only after both fields
                // succeed.
                if (result.equals(ResponseCode.PINCODE_NOT_FOUND.toString())) {
                    Integer messageType = ResultCodes.INFO;
                    AppUtils.showMessage(MemberRegistrationNew.this, getResources().getString(R.string.invalid_pincode));
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        districtInput.setText(jsonObject.getString("district"));
                        stateInput.setText(jsonObject.getString("state"));
                        countryText.setText("India");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestState.compareTo(statePackages) == 0) {
                // A fresh list is started. A parse failure partway keeps only the packages read
                // before it, and a reply that is not a JSON array leaves the list empty.
                packageList = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);

                        String packageId = object.getString("package_id");
                        String packageName = object.getString("package_name");
                        packageList.add(new PackageItem(packageId, packageName));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Entry kept in packageList. toString returns the name so the ArrayAdapter in the picker shows
     * package names, while the id stays with the item.
     */
    public final class PackageItem {
        public String packageId, packageName;

        public PackageItem(String id, String name) {
            packageId = id;
            packageName = name;
        }

        @Override
        public String toString() {
            return packageName;
        }
    }
}
