/*
 * Collects a money-transfer beneficiary in one of two modes: a bank account (name, bank, IFSC,
 * account number, mobile) or a UPI address. It checks the input and posts it to backend endpoints.
 * On creation it requests the bank list and starts a location chain: permission, then a settings
 * check, then a callback that stores one fix and stops. Each add or verify action is refused while
 * latitude and longitude are both still 0.0. Every request goes through ApiCall with this activity
 * as listener. The shared requestState field is set just before each send so that onResult knows
 * which kind of reply it is parsing.
 */
package com.fennotro.money_transfer.dmt.instant_pay;

import app.profile.listeners.TreeSetCallbacks;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.core.ViewUtils;
import app.core.ApiCall;
import app.core.ApiResponseListener;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.shreerecharge.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;



import listeners.AccountVerifyListener;
import listeners.UpiVerifyListener;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.DeviceUtils;
import app.util.InputUtils;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;


/**
 * Implements ApiResponseListener and passes itself to every ApiCall, so each server reply lands in
 * onResult. The caller configures it through the intent extras RemitterID, MobileNumber, bank_mt,
 * upi_mt and upi_status.
 */
public class INSTPayAddBeneficiary extends AppCompatActivity implements ApiResponseListener {

    /**
     * Both are kept as fields so that a later startLocationUpdates call or onDestroy can
     * unregister the callback that is currently active.
     */
    public FusedLocationProviderClient locationClient;
    public LocationCallback locationCallback;

    /**
     * The first five fields serve bank mode. accountNameInput and mobileNumberInput serve UPI
     * mode, and remitterMobileInput only displays the sender's number.
     */
    public TextInputEditText ifscInput, accountNumberInput, mobileInput, beneficiaryNameInput, accountNameInput, mobileNumberInput, remitterMobileInput;
    public AutoCompleteTextView bankNameInput, upiSuffixInput;
    /**
     * bankAccountRadio and upiRadio pick the mode, and phonePeRadio and googlePayRadio pick which
     * UPI input field is used.
     */
    public RadioButton bankAccountRadio, upiRadio, phonePeRadio, googlePayRadio;
    public RadioGroup radioGroup;
    public TextInputLayout googlePayLayout, upiAccountNameLayout, beneficiaryNameLayout, remitterMobileLayout;
    public LinearLayout bankDetailsLayout, upiLayout;
    public RelativeLayout phonePeUpiLayout;
    public Button addButton, verifyButton, upiVerifyButton;
    public TextInputEditText phonePeUpiInput, googlePayUpiInput;
    /**
     * DEFAULT_STATE means no request has been sent yet, and onResult ignores a reply received in
     * that state.
     */
    public static final int DEFAULT_STATE = 0;
    /**
     * These tags are compared to requestState with compareTo in onResult. Only the latest tag is
     * remembered, so every reply is parsed as belonging to the request that was sent most
     * recently.
     */
    public final Integer stateFetchBanks = 1, stateAddBeneficiary = 2, stateVerifyAccount = 3, stateVerifyUpi = 4;
    public Integer requestState = DEFAULT_STATE;
    /**
     * This stays null until the bank-list reply arrives. isBankInList returns false for a null
     * list, so bank checks fail until then.
     */
    public ArrayList<BankItem> bankList;
    /**
     * These are read from the bank_mt and upi_mt extras. If both are true, bank mode wins.
     */
    public Boolean bankTransferEnabled = false, upiTransferEnabled = false;
    /**
     * Receives the bankId of the bank picked from the suggestions.
     */
    public TextView bankIdText;
    /**
     * This code ties the permission reply in onRequestPermissionsResult to the request made in
     * requestLocationPermission.
     */
    public Integer permissionRequestCode = 101;
    /**
     * Taken from the MobileNumber extra and sent as sender_mobile or mobile_number. It stays null
     * if the extras are absent.
     */
    public String senderMobile;
    /**
     * When both values are exactly 0.0, the activity treats the location as missing. The location
     * callback overwrites them with a real fix.
     */
    public Double longitude = 0.0, latitude = 0.0;

    /**
     * Trims each stored bank name and compares it exactly, with case, against bankName, which is
     * used as given. For example, a stored "City Bank " matches "City Bank" but not "city bank".
     * An empty or null list gives false. The loop keeps going after a match, but the result stays
     * true.
     */
    public final Boolean isBankInList(String bankName, ArrayList<BankItem> bankList) {
        Boolean isExists = false;
        if (bankList == null)
            return false;
        for (int i = 0; i < bankList.size(); i++) {
            BankItem bankModel = bankList.get(i);
            if (bankModel.bankName.trim().equals(bankName))
                isExists = true;
        }

        return isExists;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every view id looked up below, because the listeners and click
        // handlers use these fields without null checks.
        setContentView(R.layout.activity_instpay_add_beneficiary);
        getSupportActionBar().setTitle(R.string.add_beneficiary);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        beneficiaryNameInput = findViewById(R.id.txtBeneficiaryName);
        ifscInput = findViewById(R.id.txtIFSCCode);
        accountNumberInput = findViewById(R.id.txtAccountNumber);
        mobileInput = findViewById(R.id.txtBeneficiaryMobile);
        bankNameInput = findViewById(R.id.txtBeneficiaryBank);
        addButton = findViewById(R.id.btnAdd);
        verifyButton = findViewById(R.id.btnVerify);
        beneficiaryNameLayout = findViewById(R.id.txtIpBeneficiaryName);
        bankDetailsLayout = findViewById(R.id.bankLayout);
        upiLayout = findViewById(R.id.upiLayout);
        bankAccountRadio = findViewById(R.id.rbBankAccount);
        upiRadio = findViewById(R.id.rbUPI);
        radioGroup = findViewById(R.id.radioGroup);
        phonePeUpiLayout = findViewById(R.id.phonePeUPILayout);
        upiSuffixInput = findViewById(R.id.txtUPISuffix);
        phonePeRadio = findViewById(R.id.rbPhonePe);
        googlePayRadio = findViewById(R.id.rbGooglePay);
        phonePeUpiInput = findViewById(R.id.txtPhonePeUPIID);
        googlePayLayout = findViewById(R.id.txtIpGooglePeUPIID);
        googlePayUpiInput = findViewById(R.id.txtGooglePeUPIID);
        upiVerifyButton = findViewById(R.id.btnUPIVerify);
        accountNameInput = findViewById(R.id.txtUPIAccountName);
        mobileNumberInput = findViewById(R.id.txtMobileNumber);
        upiAccountNameLayout = findViewById(R.id.txtIpUPIAccountName);
        bankIdText = findViewById(R.id.tvBankID);
        remitterMobileLayout = findViewById(R.id.txtILRemitterMobile);
        remitterMobileInput = findViewById(R.id.txtRemitterMobile);

        // The remitter mobile row is hidden but still filled at the end of the extras block. The
        // UPI section and the second UPI input start hidden, which matches bank mode and the
        // phonePe input as the defaults.
        remitterMobileLayout.setVisibility(View.GONE);
        upiLayout.setVisibility(View.GONE);
        googlePayLayout.setVisibility(View.GONE);

        // Checking the bank radio shows the bank section. Any uncheck, such as choosing UPI in the
        // group, hides it and shows the UPI section instead.
        bankAccountRadio.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                bankDetailsLayout.setVisibility(View.VISIBLE);
                upiLayout.setVisibility(View.GONE);
            } else {
                bankDetailsLayout.setVisibility(View.GONE);
                upiLayout.setVisibility(View.VISIBLE);
            }
        });

        // The UPI input that becomes visible is cleared, so an address typed earlier in that field
        // is not sent. The hidden field keeps whatever it held.
        phonePeRadio.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                phonePeUpiLayout.setVisibility(View.VISIBLE);
                googlePayLayout.setVisibility(View.GONE);
                phonePeUpiInput.setText("");
            } else {
                phonePeUpiLayout.setVisibility(View.GONE);
                googlePayLayout.setVisibility(View.VISIBLE);
                googlePayUpiInput.setText("");
            }
        });

        /* Set UPI Suffix */
        ArrayList<String> UPISuffixes = new ArrayList<>();
        // These suffixes feed upiSuffixInput. In phonePe mode the typed id and the chosen suffix
        // are joined without a separator, for example "abc" and "@ybl" give "abc@ybl".
        UPISuffixes.add("@ybl");
        UPISuffixes.add("@ibl");
        UPISuffixes.add("@axl");
        // Each suggestion row uses list_item, and the text goes into its R.id.txt view.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_item, R.id.txt, UPISuffixes);
        upiSuffixInput.setAdapter(adapter);

        Intent intent = getIntent();
        // The extras are read only when both RemitterID and MobileNumber are present. Without
        // them, senderMobile stays null and both mode radios stay selectable.
        if (intent.hasExtra("RemitterID") && intent.hasExtra("MobileNumber")) {
            String remitterID = intent.getStringExtra("RemitterID");
            senderMobile = intent.getStringExtra("MobileNumber");

            // When either flag is true, the mode choice is hidden and fixed. bank_mt=true selects
            // bank mode even if upi_mt is also true. bank_mt=false with upi_mt=true selects UPI.
            // When both are false, the group stays visible.
            if (intent.hasExtra("bank_mt") && intent.hasExtra("upi_mt")) {
                bankTransferEnabled = intent.getBooleanExtra("bank_mt", false);
                upiTransferEnabled = intent.getBooleanExtra("upi_mt", false);

                if (bankTransferEnabled || upiTransferEnabled) {
                    radioGroup.setVisibility(View.GONE);
                    if (bankTransferEnabled) {
                        bankAccountRadio.setChecked(true);
                    } else if (upiTransferEnabled) {
                        upiRadio.setChecked(true);
                    }
                }
            }

            // If upi_status is present and false, bank mode is forced and the choice hidden. This
            // runs after the previous block, so it overrides an earlier UPI selection.
            if(intent.hasExtra("upi_status") && !InputUtils.getBooleanExtra(intent, "upi_status", false)) {
                radioGroup.setVisibility(View.GONE);
                bankAccountRadio.setChecked(true);
            }

            remitterMobileInput.setText(senderMobile);
        }

        // Upper-cases IFSC input and caps it at 11 characters. Together with the "< 11" checks in
        // the click handlers, this means only exactly 11 characters pass.
        ifscInput.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(11)});

        // The tag must be set before send, because onResult routes the reply by requestState. The
        // bank list uses an empty parameter map.
        requestState = stateFetchBanks;
        String url = ApiUrls.INST_PAY_BANK_LIST;
        HashMap<String, String> data = new HashMap<>();
        ApiCall apiCall = new ApiCall(this, INSTPayAddBeneficiary.this, url, data, this, true);
        apiCall.send();

        ViewUtils.applyClickEffect(addButton, verifyButton, upiVerifyButton);

        // Location is requested last. Until a fix arrives, every add or verify click opens
        // showLocationRequiredDialog.
        requestLocationPermission();
    }

    /**
     * If fine location is already granted, updates start at once. Otherwise the system prompt is
     * shown, and its answer arrives in onRequestPermissionsResult under permissionRequestCode.
     */
    public final void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Check if we should show an explanation
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, permissionRequestCode);
            } else {
                // Directly request the permission if no need for rationale
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, permissionRequestCode);
            }
        } else {
            // Permission already granted
            startLocationUpdates();
        }
    }

    /**
     * Removes any earlier callback first, so repeated calls from the dialog, the permission result
     * or the settings result never stack listeners. It then checks the device location settings
     * and requests updates only if they are satisfied.
     */
    public final void startLocationUpdates() {
        // Initialize fused location client
        if (locationClient != null && locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        locationClient = new FusedLocationProviderClient(this);
        SettingsClient settingsClient = new SettingsClient(this);

        // Initialize the LocationCallback
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Updates are removed as soon as the first result arrives, so each call of
                // startLocationUpdates yields at most one stored fix.
                Location location = locationResult.getLastLocation();

                locationClient.removeLocationUpdates(this).addOnCompleteListener(INSTPayAddBeneficiary.this, new TreeSetCallbacks());
                if (location != null) {
                    // These shared fields unblock the click handlers, and onVerifyClick and
                    // onUPIVerifyClick send them as latitude and longitude.
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else {
                    AppUtils.showMessage(INSTPayAddBeneficiary.this, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        // Configure the location request
        LocationRequest locationRequest = new LocationRequest();
        // The request asks for updates about every 10 s, never faster than every 5 s, at high
        // accuracy. The settings check below tests the device against these values.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        ArrayList<LocationRequest> requests = new ArrayList<>();
        requests.add(locationRequest);
        LocationSettingsRequest locationSettings = new LocationSettingsRequest.Builder().addAllLocationRequests(requests).build();

        // The success and failure listeners are registered with this activity, so the Play
        // services task stops calling them once the activity stops.
        Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(locationSettings);
        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // Updates are delivered on the looper of the thread running this success listener.
                locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        });

        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                int statusCode = ((ApiException) e).getStatusCode();
                switch (statusCode) {
                    // The settings can be fixed by the user. The system dialog is started, and its
                    // outcome comes back in onActivityResult with request code 100.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException rae = (ResolvableApiException) e;
                            rae.startResolutionForResult(INSTPayAddBeneficiary.this, 100);
                        } catch (IntentSender.SendIntentException sie) {
                            AppUtils.showMessage(INSTPayAddBeneficiary.this, getResources().getString(R.string.unable_to_execute_request));
                        }
                        break;
                    // The settings cannot be changed from the app, so only a message is shown.
                    // Other status codes are ignored without feedback.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        String errorMessage = getResources().getString(R.string.gps_not_enabled);
                        AppUtils.showMessage(INSTPayAddBeneficiary.this, errorMessage);
                        break;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops any pending update so the callback does not write fields or show messages after
        // the activity is gone.
        if (locationClient != null && locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        super.onDestroy();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 100 matches startResolutionForResult. If the user accepted, the location chain
        // restarts. If they cancelled, the dialog offers to try again through
        // requestLocationPermission.
        switch (requestCode) {
            case 100:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        startLocationUpdates();
                        break;
                    case Activity.RESULT_CANCELED:
                        showLocationRequiredDialog();
                        break;
                }
                break;
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, which happens when the prompt is interrupted, counts as a
        // denial and shows the location dialog.
        if (requestCode == permissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted
                startLocationUpdates();
            } else {
                // Permission denied
                showLocationRequiredDialog();
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * The checks run in order, and the first failure sets an error on one field, focuses it and
     * stops, so only one message shows at a time. The location check comes first and covers both
     * modes. Bank checks apply only when bankAccountRadio is checked, and UPI checks only when
     * upiRadio is. Example: in bank mode with an empty name and an empty IFSC, only the name gets
     * an error.
     */
    public void onAddClick(View view) {
        Boolean isValid;

        if (longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
            isValid = false;
            showLocationRequiredDialog();
        } else if (bankAccountRadio.isChecked() && InputUtils.textEquals(beneficiaryNameInput, "")) {
            isValid = false;
            beneficiaryNameInput.setError(getResources().getString(R.string.please_enter_beneficiary_name));
            beneficiaryNameInput.requestFocus();
        } else if (bankAccountRadio.isChecked() && InputUtils.textEquals(bankNameInput, "")) {
            isValid = false;
            bankNameInput.setError(getResources().getString(R.string.please_enter_beneficiary_bank));
            bankNameInput.requestFocus();
        } else if (bankAccountRadio.isChecked() && !isBankInList(InputUtils.getTextValue(bankNameInput), bankList)) {
            isValid = false;
            bankNameInput.setError(getResources().getString(R.string.please_enter_valid_beneficiary_bank));
            bankNameInput.requestFocus();
        } else if (bankAccountRadio.isChecked() && InputUtils.textEquals(ifscInput, "")) {
            isValid = false;
            ifscInput.setError(getResources().getString(R.string.please_enter_ifsc_code));
            ifscInput.requestFocus();
        } else if (bankAccountRadio.isChecked() && InputUtils.getTextLength(ifscInput) < 11) {
            isValid = false;
            ifscInput.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
            ifscInput.requestFocus();
        } else if (bankAccountRadio.isChecked() && InputUtils.textEquals(accountNumberInput, "")) {
            isValid = false;
            accountNumberInput.setError(getResources().getString(R.string.please_enter_account_number));
            accountNumberInput.requestFocus();
        } else if (bankAccountRadio.isChecked() && (InputUtils.getTextLength(mobileInput) != 10 || !InputUtils.isValidMobile(mobileInput))) {
            isValid = false;
            mobileInput.setError(getResources().getString(R.string.please_enter_valid_beneficiary_mobile_number));
            mobileInput.requestFocus();
        } else if (upiRadio.isChecked() && phonePeRadio.isChecked() && InputUtils.textEquals(phonePeUpiInput, "")) {
            isValid = false;
            phonePeUpiInput.setError(getResources().getString(R.string.please_enter_upi_id));
            phonePeUpiInput.requestFocus();
        } else if (upiRadio.isChecked() && googlePayRadio.isChecked() && InputUtils.textEquals(googlePayUpiInput, "")) {
            isValid = false;
            googlePayUpiInput.setError(getResources().getString(R.string.please_enter_upi_id));
            googlePayUpiInput.requestFocus();
        } else if (upiRadio.isChecked() && InputUtils.textEquals(accountNameInput, "")) {
            isValid = false;
            accountNameInput.setError(getResources().getString(R.string.please_enter_account_name));
            accountNameInput.requestFocus();
        } else if (upiRadio.isChecked() && (InputUtils.getTextLength(mobileNumberInput) != 10 || !InputUtils.isValidMobile(mobileNumberInput))) {
            isValid = false;
            mobileNumberInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            mobileNumberInput.requestFocus();
        } else {
            isValid = true;
        }

        if (isValid) {
            HashMap<String, String> data = new HashMap<>();
            String beneficiaryMobile, bankAccountNumber, beneficiaryName;

            // The account_number key carries the bank account number in bank mode, or the UPI
            // address in UPI mode. The bank key is added only in bank mode.
            if (bankAccountRadio.isChecked()) {
                bankAccountNumber = InputUtils.getInputValue(accountNumberInput);
                beneficiaryMobile = InputUtils.getInputValue(mobileInput);
                beneficiaryName = InputUtils.getInputValue(beneficiaryNameInput);
                data.put("bank", AppUtils.encode(bankNameInput.getText().toString().trim()));
            } else {
                if(phonePeRadio.isChecked()) {
                    // phonePe addresses are the trimmed typed id plus the trimmed suffix. The
                    // suffix is not validated, so an empty suffix sends the id alone.
                    bankAccountNumber = phonePeUpiInput.getText().toString().trim() + upiSuffixInput.getText().toString().trim();
                } else {
                    bankAccountNumber = InputUtils.getInputValue(googlePayUpiInput);
                }
                beneficiaryMobile = InputUtils.getInputValue(mobileNumberInput);
                beneficiaryName = InputUtils.getInputValue(accountNameInput);
            }

            // bene_name and Bank Account Number / VPA
            InputUtils.putEncodedPair(beneficiaryName, data, "bene_name", bankAccountNumber, "account_number");
            // ifsc is sent in both modes. In UPI mode it carries whatever remains in the hidden
            // IFSC field, including a code filled earlier by a bank pick.
            data.put("ifsc", AppUtils.encode(ifscInput.getText().toString().trim())); // IFSC Code
            data.put("customer_mobile", AppUtils.encode(beneficiaryMobile)); // Beneficiary Mobile Number
            data.put("sender_mobile", AppUtils.encode(senderMobile));

            String url = ApiUrls.ADD_BENEFICIARY;
            // The tag is set just before send so that the reply takes the add-beneficiary branch
            // of onResult.
            requestState = stateAddBeneficiary;
            ApiCall apiCall = new ApiCall(this, INSTPayAddBeneficiary.this, url, data, this, true);
            apiCall.send();
        }
    }

    /**
     * Validates only the bank, IFSC and account number, after the location check. It does not look
     * at the selected mode, the beneficiary name or the mobile.
     */
    public void onVerifyClick(View view) {
        Boolean isValid;
        if (longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
            isValid = false;
            showLocationRequiredDialog();
        } else if (InputUtils.textEquals(bankNameInput, "")) {
            isValid = false;
            bankNameInput.setError(getResources().getString(R.string.please_enter_beneficiary_bank));
            bankNameInput.requestFocus();
        } else if (!isBankInList(InputUtils.getTextValue(bankNameInput), bankList)) {
            isValid = false;
            bankNameInput.setError(getResources().getString(R.string.please_enter_valid_beneficiary_bank));
            bankNameInput.requestFocus();
        } else if (InputUtils.textEquals(ifscInput, "")) {
            isValid = false;
            ifscInput.setError(getResources().getString(R.string.please_enter_ifsc_code));
            ifscInput.requestFocus();
        } else if (InputUtils.getTextLength(ifscInput) < 11) {
            isValid = false;
            ifscInput.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
            ifscInput.requestFocus();
        } else if (InputUtils.textEquals(accountNumberInput, "")) {
            isValid = false;
            accountNumberInput.setError(getResources().getString(R.string.please_enter_account_number));
            accountNumberInput.requestFocus();
        } else {
            isValid = true;
        }

        if (isValid) {
            // Four fixed fraction digits, for example 18.52043 becomes "18.5204" and 0.5 becomes
            // "0.5000". US symbols are used, so the decimal separator is always a dot.
            DecimalFormat df = new DecimalFormat("0.0000", DecimalFormatSymbols.getInstance(Locale.US));
            df.setMinimumFractionDigits(4);
            df.setMaximumFractionDigits(4);

            HashMap<String, String> data = new HashMap<>();
            data.put("mobile_number", AppUtils.encode(senderMobile)); // Sender Mobile Number
            // The account number is added through InputUtils.putText under account_number. The
            // other values are encoded here with AppUtils.encode.
            InputUtils.putText(accountNumberInput, data, "account_number"); // Bank Account Number
            data.put("ifsc_code", AppUtils.encode(ifscInput.getText().toString().trim())); // IFSC Code
            // bene_name carries the fixed text "ABC" rather than beneficiaryNameInput. The
            // holder's name is read from the name field of the reply.
            data.put("bene_name", AppUtils.encode("ABC"));
            data.put("latitude", AppUtils.encode(df.format(latitude)));
            data.put("longitude", AppUtils.encode(df.format(longitude)));
            // The device IP from DeviceUtils goes along with the formatted coordinates.
            data.put("ip", AppUtils.encode(DeviceUtils.getIpAddress(this)));
            data.put("bank", AppUtils.encode(bankNameInput.getText().toString().trim()));

            // The tag selects the bank-verify branch in onResult. onUPIVerifyClick uses the same
            // URL with a different tag.
            requestState = stateVerifyAccount;
            String url = ApiUrls.VERIFY_ACCOUNT;
            ApiCall apiCall = new ApiCall(this, INSTPayAddBeneficiary.this, url, data, this, true);
            apiCall.send();
        }
    }

    @Override
    public final void onResult(String result, boolean isException) {
        // Replies flagged as exceptions are dropped with no message. The tag stays as it was until
        // the next request sets it.
        if (!isException) {
            if (requestState.compareTo(stateFetchBanks) == 0) {
                // The list is replaced before parsing. If status is not "1" or parsing fails, the
                // adapter gets an empty list or only the banks added before the failure, and bank
                // validation fails for every missing name.
                bankList = new ArrayList<>();
                try {
                    JSONObject object = new JSONObject(result);
                    String status = object.getString("status");
                    if (status.equals("1")) {
                        JSONArray array = object.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            String bankName = obj.getString("bank_name");
                            String ifscCode = obj.getString("branch_ifsc");
                            BankItem model = new BankItem(bankName, ifscCode);
                            bankList.add(model);
                        }
                    } else {
                        String message = object.getString("message");
                        AppUtils.showMessage(INSTPayAddBeneficiary.this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ArrayAdapter<BankItem> arrayAdapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, bankList);
                bankNameInput.setAdapter(arrayAdapter);
                // Suggestions appear only after three characters are typed. The text shown and
                // inserted is each BankItem's toString, which is its bankName.
                bankNameInput.setThreshold(3);
                bankNameInput.setOnItemClickListener((parent, view, position, id) -> {
                    // The item is read from the adapter at the clicked position, which refers to
                    // the filtered suggestions, not to bankList.
                    BankItem model = (BankItem) bankNameInput.getAdapter().getItem(position);
                    // Picking a bank fills IFSC with its branch_ifsc. bankIdText gets bankId,
                    // which the shown constructor sets to an empty string.
                    ifscInput.setText(model.ifscCode);
                    bankIdText.setText(model.bankId);
                });
            } else if (requestState.compareTo(stateAddBeneficiary) == 0) {
                // An add reply can be the bare text "1" or "2", or a JSON object. "1" reports
                // success, returns RESULT_OK to the caller and closes the activity.
                if (result.equals("1")) {
                    AppUtils.showMessage(INSTPayAddBeneficiary.this, getResources().getString(R.string.beneficiary_added_successfully));
                    setResult(RESULT_OK, new Intent(this, INSTPayBeneficiaries.class));
                    finish();
                } else if (result.equals("2")) {
                    AppUtils.showMessage(this, getResources().getString(R.string.failed_to_add_beneficiary));
                } else {
                    try {
                        // For JSON replies the message is always shown. The activity closes only
                        // when status is "1" and data.beneficiary.status is "1". If
                        // data.remitter.id is missing, getJSONObject or getString throws, the
                        // catch swallows it, and the activity stays open.
                        JSONObject jsonObject = new JSONObject(result);
                        String status = jsonObject.getString("status");
                        String message = jsonObject.getString("message");
                        AppUtils.showMessage(this, message);
                        if (status.equals("1")) {
                            JSONObject objData = jsonObject.getJSONObject("data");
                            objData.getJSONObject("remitter").getString("id");
                            JSONObject objBeneficiary = objData.getJSONObject("beneficiary");
                            String beneficiaryStatus = objBeneficiary.getString("status");
                            if (beneficiaryStatus.equals("1")) {
                                setResult(RESULT_OK, new Intent(this, INSTPayBeneficiaries.class));
                                finish();
                            } else {
                                beneficiaryStatus.equals("0");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestState.compareTo(stateVerifyAccount) == 0) {
                try {
                    // On status "1" the confirmation dialog shows the holder name from the reply
                    // next to the bank, IFSC and account number read again from the fields. Any
                    // other status shows only the message.
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    if (status.equals("1")) {
                        String name = jsonObject.getString("name");
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                this);
                        // The dialog cannot be dismissed by back press or outside taps. The OK
                        // listener receives the dialog and the verified name.
                        builder.setCancelable(false);
                        LayoutInflater inflater = LayoutInflater.from(this);
                        // The dialog layout is inflated without a parent, because AlertDialog
                        // attaches it through setView.
                        View dialogView = inflater.inflate(R.layout.verify_account_dialog, null);

                        TextView txtMessage = dialogView.findViewById(R.id.tvMessage);
                        TextView tvAccountHolderNameValue = dialogView.findViewById(R.id.tvAccountHolderName);
                        TextView tvBankValue = dialogView.findViewById(R.id.tvBank);
                        TextView tvIFSCCodeValue = dialogView.findViewById(R.id.tvIFSCCode);
                        TextView tvAccountNumberValue = dialogView.findViewById(R.id.tvAccountNumber);
                        Button btnOK = dialogView.findViewById(R.id.btnOK);

                        tvAccountHolderNameValue.setText(name);
                        txtMessage.setText(message);
                        tvBankValue.setText(bankNameInput.getText().toString().trim());
                        tvIFSCCodeValue.setText(ifscInput.getText().toString().trim());
                        tvAccountNumberValue.setText(accountNumberInput.getText().toString().trim());

                        builder.setView(dialogView);
                        AlertDialog alert = builder.create();
                        alert.show();
                        btnOK.setOnClickListener(new AccountVerifyListener(this, alert, name));
                        ViewUtils.applyClickEffect(btnOK);
                    } else {
                        AppUtils.showMessage(this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestState.compareTo(stateVerifyUpi) == 0) {
                // Uses the same dialog layout as bank verification. The holder and account rows
                // are relabelled for UPI, and the bank and IFSC rows are hidden.
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    if (status.equals("1")) {
                        String name = jsonObject.getString("name");
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                this);
                        builder.setCancelable(false);
                        LayoutInflater inflater = LayoutInflater.from(this);
                        View dialogView = inflater.inflate(R.layout.verify_account_dialog, null);

                        TextView txtMessage = dialogView.findViewById(R.id.tvMessage);
                        TextView tvAccountHolderNameValue = dialogView.findViewById(R.id.tvAccountHolderName);
                        TextView tvAccountNumberValue = dialogView.findViewById(R.id.tvAccountNumber);
                        TextView tvAccountHolderNameLabel = dialogView.findViewById(R.id.tvAcHolderNameLabel);
                        TextView tvAccountNumberLabel = dialogView.findViewById(R.id.tvAccountNumberLabel);
                        Button btnOK = dialogView.findViewById(R.id.btnOK);
                        LinearLayout lBank = dialogView.findViewById(R.id.bankLayout);
                        LinearLayout lIFSC = dialogView.findViewById(R.id.ifscLayout);

                        tvAccountHolderNameValue.setText(name);
                        txtMessage.setText(message);
                        // The address is rebuilt from the current inputs the same way
                        // onUPIVerifyClick built it. If the user edits them while waiting, the
                        // dialog shows the new text rather than what was sent.
                        tvAccountNumberValue.setText(phonePeRadio.isChecked() ? phonePeUpiInput.getText().toString().trim() + upiSuffixInput.getText().toString().trim() : googlePayUpiInput.getText().toString().trim());
                        tvAccountHolderNameLabel.setText(R.string.account_name);
                        tvAccountNumberLabel.setText(R.string.upi);

                        lBank.setVisibility(View.GONE);
                        lIFSC.setVisibility(View.GONE);

                        builder.setView(dialogView);
                        AlertDialog alert = builder.create();
                        alert.show();
                        // UpiVerifyListener receives this activity, the dialog and the name from
                        // the reply, in the same way as the bank flow.
                        btnOK.setOnClickListener(new UpiVerifyListener(this, alert, name));
                        ViewUtils.applyClickEffect(btnOK);
                    } else {
                        AppUtils.showMessage(this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Checks the location, then only the UPI input for the selected app. It does not require
     * upiRadio to be checked.
     */
    public void onUPIVerifyClick(View view) {
        Boolean isValid;
        if (longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
            isValid = false;
            showLocationRequiredDialog();
        } else if (phonePeRadio.isChecked() && InputUtils.textEquals(phonePeUpiInput, "")) {
            isValid = false;
            phonePeUpiInput.setError(getResources().getString(R.string.please_enter_upi_id));
            phonePeUpiInput.requestFocus();
        } else if (googlePayRadio.isChecked() && InputUtils.textEquals(googlePayUpiInput, "")) {
            isValid = false;
            googlePayUpiInput.setError(getResources().getString(R.string.please_enter_upi_id));
            googlePayUpiInput.requestFocus();
        } else {
            isValid = true;
        }

        if (isValid) {
            DecimalFormat df = new DecimalFormat("0.0000", DecimalFormatSymbols.getInstance(Locale.US));
            df.setMinimumFractionDigits(4);
            df.setMaximumFractionDigits(4);

            // The address is built the same way as in onAddClick: typed id plus suffix for
            // phonePe, or the other input's value as it stands.
            String vpa;
            if(phonePeRadio.isChecked()) {
                vpa = phonePeUpiInput.getText().toString().trim() + upiSuffixInput.getText().toString().trim();
            } else {
                vpa = InputUtils.getInputValue(googlePayUpiInput);
            }
            HashMap<String, String> data = new HashMap<>();
            data.put("mobile_number", AppUtils.encode(senderMobile)); // Sender Mobile Number
            data.put("account_number", AppUtils.encode(vpa)); // VPA
            // UPI verification posts to the bank-verify endpoint with an empty ifsc_code and the
            // address under account_number. The extra upi_mode and vpa pairs come next.
            data.put("ifsc_code", AppUtils.encode("")); // IFSC Code
            data.put("bene_name", AppUtils.encode("ABC"));
            data.put("latitude", AppUtils.encode(df.format(latitude)));
            data.put("longitude", AppUtils.encode(df.format(longitude)));
            data.put("ip", AppUtils.encode(DeviceUtils.getIpAddress(this)));
            // The pairs ("VPA", upi_mode) and (vpa, vpa key) use the same argument order as the
            // bene_name and account_number call in onAddClick.
            InputUtils.putEncodedPair("VPA", data, "upi_mode", vpa, "vpa");

            // Sharing VERIFY_ACCOUNT with onVerifyClick works because this tag sends the reply to
            // the UPI branch with its different dialog.
            requestState = stateVerifyUpi;
            String url = ApiUrls.VERIFY_ACCOUNT;
            ApiCall apiCall = new ApiCall(this, INSTPayAddBeneficiary.this, url, data, this, true);
            apiCall.send();
        }
    }

    /**
     * A bank from the list reply. As a non-static inner class, each instance holds a reference to
     * this activity.
     */
    public final class BankItem {
        public String bankName;
        public String ifscCode;
        public String bankId;

        public BankItem(String bankName, String ifscCode) {
            this.bankName = bankName;
            this.ifscCode = ifscCode;
            // bankId starts empty, and the shown code never assigns it, so a pick clears
            // bankIdText.
            this.bankId = "";
        }

        /**
         * ArrayAdapter and the auto-complete field use this for display and for the text inserted
         * on selection. That text is what isBankInList later compares.
         */
        @Override
        public final String toString() {
            return bankName;
        }
    }

    /**
     * The dialog ignores back press and outside taps. Any exception thrown by show is printed and
     * swallowed, so this method never throws from there.
     */
    public final void showLocationRequiredDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.please_enable_location);
        builder.setMessage(R.string.location_is_required_for_this_transaction);
        // The button asks for permission again. If permission is already granted, that goes
        // straight to startLocationUpdates, so the dialog can be shown repeatedly until a fix
        // arrives. The negative button closes it.
        builder.setPositiveButton(R.string.enable_location, (dialogInterface, which) -> requestLocationPermission());
        // Cancel only closes the dialog. The coordinates stay 0.0, so the next add or verify click
        // shows this dialog again.
        builder.setNegativeButton(android.R.string.cancel, null);

        Dialog dialog = builder.create();
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
