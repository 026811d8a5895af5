/*
 * Runs a micro-ATM balance enquiry or cash withdrawal. It takes the service code from the
 * launching intent, gets one location fix, checks the form, then asks the server for partner
 * credentials and passes everything to the library's HostActivity. Location work runs in a fixed
 * order: permission, then a device-settings check, then a single update that fills latitude and
 * longitude. Proceed is blocked until both coordinates are non-zero. Request codes tie each step
 * to its callback: 101 and 102 for permissions, 100 for the settings dialog and 999 for the
 * transaction result. A successful result opens the receipt screen and closes this activity.
 */
package com.fennotro.money_transfer.matm.teldevik;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;



import app.core.ResponseParser;
import app.core.ViewUtils;


import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputEditText;
import com.teldevik.microatmlib.activities.HostActivity;
import com.fennotro.WebViewActivity;
import com.fennotro.money_transfer.matm.MATMReceipt;
import com.fennotro.shreerecharge.R;


import java.util.ArrayList;
import java.util.HashMap;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import app.core.ApiUrls;
import app.core.AppConstants;
import app.core.AppUtils;
import app.onboarding.PartnerCallback;
import app.util.InputUtils;
import app.util.NoOpTaskListener;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;



public class MATMActivity extends AppCompatActivity implements PartnerCallback {

    /**
     * Recreated on each startLocationUpdates call, and onDestroy uses it to remove any update
     * still pending.
     */
    public FusedLocationProviderClient locationClient;
    public LocationCallback locationCallback;

    public static final int DEFAULT_VALUE = 0;

    /**
     * Both start at 0.0, which onProceedClick reads as "no fix yet"; they change only when a
     * location result arrives.
     */
    public Double longitude = DEFAULT_VALUE * 1.0, latitude = DEFAULT_VALUE * 1.0;
    public Button proceedButton;
    public TextInputEditText amountInput, remarkInput, mobileInput;
    public ChipGroup deviceChipGroup;
    public CheckBox termsCheckBox;
    public LinearLayout amountView;
    public String serviceType = "";

    /**
     * Permission request codes; onRequestPermissionsResult uses them to tell the location request
     * from the Bluetooth one.
     */
    public Integer bluetoothRequestCode = 102, locationRequestCode = 101;

    /**
     * Asks for fine location if it is missing, and onRequestPermissionsResult later starts updates
     * if it is granted; if it is already granted, updates start at once.
     */
    public final void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},locationRequestCode);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, locationRequestCode);
            }
        } else {
            startLocationUpdates();
        }
    }

    public final void startLocationUpdates() {
        // Removes any earlier callback first, so a second call (after a retry or the settings
        // dialog) does not leave two listeners feeding the coordinate fields.
        if (locationClient != null && locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        locationClient = new FusedLocationProviderClient(this);
        SettingsClient settingsClient = new SettingsClient(this);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Location location = locationResult.getLastLocation();
                // The callback removes itself on its first result, so the 10 s and 5 s intervals
                // below only pace that first fix; no stream follows.
                locationClient.removeLocationUpdates(this).addOnSuccessListener(MATMActivity.this, new NoOpTaskListener());

                // A null location leaves the coordinates at 0.0, so Proceed keeps showing the
                // enable-location dialog until a later attempt succeeds.
                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else {
                    AppUtils.showMessage(MATMActivity.this, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        ArrayList<LocationRequest> locationRequests = new ArrayList<>();
        locationRequests.add(locationRequest);

        // Checks that the device's location settings meet this high-accuracy request before asking
        // for updates; only a passing check leads to requestLocationUpdates.
        LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder().addAllLocationRequests(locationRequests).build();
        Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(settingsRequest);

        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // The success listener is tied to the activity and runs on the main thread, so
                // Looper.myLooper() gives location callbacks on the main looper.
                locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        });

        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                int statusCode = ((ApiException) e).getStatusCode();
                switch (statusCode)
                {
                    case CommonStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException resolvable = (ResolvableApiException) e;
                            // Opens the system dialog to turn location on; the user's answer comes
                            // back to onActivityResult under code 100.
                            resolvable.startResolutionForResult(MATMActivity.this, 100);
                        } catch (IntentSender.SendIntentException sendEx) {
                            AppUtils.showMessage(MATMActivity.this, getResources().getString(R.string.unable_to_execute_request));
                        }
                        break;
                    // Settings that cannot be fixed from a dialog only show a message; nothing
                    // retries on its own.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        AppUtils.showMessage(MATMActivity.this, getResources().getString(R.string.gps_not_enabled));
                        break;
                }
            }
        });
    }

    /**
     * The dialog cannot be cancelled, and its one button runs checkLocationPermission again. It is
     * shown when Proceed finds no fix, when the settings dialog is cancelled, and when location
     * permission is refused but can still be requested again.
     */
    public final void showEnableLocationDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(R.string.please_enable_location);
        alertDialogBuilder.setMessage(R.string.location_is_required_for_this_transaction);
        alertDialogBuilder.setPositiveButton(R.string.enable_location, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                checkLocationPermission();
            }
        });
        Dialog alertDialog = alertDialogBuilder.create();
        try {
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks are made in order, and only the first failure is reported, so the user fixes one
     * field per tap. Only when every check passes does it go on to Bluetooth permission and then
     * the transaction.
     */
    public void onProceedClick(View view) {
        double amount;
        try {
            amount = Double.parseDouble(amountInput.getText().toString().trim());
        } catch (Exception e) {
            // Empty or non-numeric amount text becomes 0.0. For CW this fails the amount check
            // below; for BE the amount is never used.
            amount = 0.0;
        }

        Boolean isValid = true;
        if (longitude.compareTo(DEFAULT_VALUE * 1.0) == 0 && latitude.compareTo(DEFAULT_VALUE * 1.0) == 0) {
            isValid = false;
            showEnableLocationDialog();
        } else if (InputUtils.textEquals(mobileInput, "")) {
            isValid = false;
            mobileInput.setError(getResources().getString(R.string.please_enter_customer_mobile_number));
            mobileInput.requestFocus();
        } else if(InputUtils.getTextLength(mobileInput) != 10 || !InputUtils.isValidMobile(mobileInput)) {
            isValid = false;
            mobileInput.setError(getResources().getString(R.string.please_enter_valid_customer_mobile_number));
            mobileInput.requestFocus();
        } else if (serviceType.equals("CW") && amount <= 0.0){
            isValid = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if (deviceChipGroup.getCheckedChipId() == -1) {
            isValid = false;
            AppUtils.showMessage(MATMActivity.this, getResources().getString(R.string.please_select_device));
        } else if (InputUtils.textEquals(remarkInput, "")) {
            isValid = false;
            remarkInput.setError(getResources().getString(R.string.please_enter_remark));
            remarkInput.requestFocus();
        } else if (!termsCheckBox.isChecked()){
            isValid = false;
            AppUtils.showMessage(MATMActivity.this, getResources().getString(R.string.please_check_terms_and_conditions));
        }

        if (isValid) {
            // From Android 12 on, scanning and connecting to the card device need runtime
            // Bluetooth permissions; older versions go straight to the transaction.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                    shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_SCAN);
                    // Both Bluetooth permissions are requested together, but only BLUETOOTH_SCAN
                    // is checked above, and onRequestPermissionsResult looks only at the first
                    // grant result.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}, bluetoothRequestCode);
                } else {
                    startTransaction();
                }
            } else {
                startTransaction();
            }
        }
    }

    @Override
    public void startOnboarding(String partnerId, String apiKey, String merchantCode) {
        // The reference joins the user id, "Q" and the current epoch milliseconds; for user "42"
        // at 1234 ms it is "42Q1234".
        final String transactionRef = AppUtils.currentUser.getId() + "Q" + System.currentTimeMillis();
        Intent intent = new Intent(this, HostActivity.class);
        intent.putExtra("partnerId", partnerId);
        intent.putExtra("apiKey", apiKey);
        intent.putExtra("merchantCode", merchantCode);
        intent.putExtra("transactionType", serviceType);
        // Balance enquiry always sends "0", because its amount field is hidden.
        intent.putExtra("amount", serviceType.equals("BE") ? "0" : InputUtils.getInputValue(amountInput));
        intent.putExtra("remarks", remarkInput.getText().toString().trim());
        intent.putExtra("mobileNumber", mobileInput.getText().toString().trim());
        intent.putExtra("referenceNumber", transactionRef);
        intent.putExtra("latitude", latitude.toString());
        intent.putExtra("longitude", longitude.toString());
        intent.putExtra("subMerchantId", merchantCode);
        // The first chip maps to manufacturer 1 and any other checked chip to 2; validation has
        // already made sure a chip is checked.
        intent.putExtra("deviceManufacturerId", deviceChipGroup.getCheckedChipId() == R.id.chip1 ? 1 : 2);
        startActivityForResult(intent, 999);
    }

    public final void startTransaction() {
        // Sends an empty parameter map to the credentials URL. This activity is passed in as the
        // PartnerCallback, and startOnboarding uses the credentials that come back.
        new ResponseParser(MATMActivity.this, MATMActivity.this, ApiUrls.MATM_CREDENTIALS_URL, new HashMap<>(), MATMActivity.this, true, 2).execute();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 is the location-settings dialog. Accepting it starts location updates again;
        // cancelling it shows the enable-location prompt again.
        if (requestCode == 100) {
            switch (resultCode)
            {
                case Activity.RESULT_OK:
                    startLocationUpdates();
                    break;
                case Activity.RESULT_CANCELED:
                    showEnableLocationDialog();
                    break;
            }
        } else if (requestCode == 999 && resultCode == RESULT_OK && data != null) {
            // Result extras use the library's "data:" key prefix; they are copied under the
            // receipt screen's own key names below.
            Boolean status = data.getBooleanExtra("status", false);
            Integer response = data.getIntExtra("response", DEFAULT_VALUE);
            String message = data.getStringExtra("message");
            String dataResponse = data.getStringExtra("data:response");
            String transAmount = data.getStringExtra("data:transAmount");
            String balAmount = data.getStringExtra("data:balAmount");
            String bankRNN = data.getStringExtra("data:bankRrn");
            String txnId = data.getStringExtra("data:txnid");
            String transType = data.getStringExtra("data:transType");
            String type = data.getStringExtra("data:type");
            String cardNumber = data.getStringExtra("data:cardNumber");
            String cardType = data.getStringExtra("data:cardType");
            String terminalId = data.getStringExtra("data:terminalId");
            String bankName = data.getStringExtra("data:bankName");

            if (status) {
                AppUtils.showMessage(MATMActivity.this, message);
                Intent intent = new Intent(MATMActivity.this, MATMReceipt.class);
                intent.putExtra("SERVICE", serviceType);
                intent.putExtra("status", status);
                intent.putExtra("message", message);
                intent.putExtra("TransAmount", transAmount);
                intent.putExtra("BalAmount", balAmount);
                intent.putExtra("BankRrn", bankRNN);
                intent.putExtra("TxnId", txnId);
                intent.putExtra("TransType", transType);
                intent.putExtra("Type", type);
                intent.putExtra("CardNumber", cardNumber);
                intent.putExtra("CardType", cardType);
                intent.putExtra("TerminalId", terminalId);
                intent.putExtra("BankName", bankName);
                startActivity(intent);
                // Finishing here means Back from the receipt does not return to the filled-in
                // form.
                finish();
            } else {
                AppUtils.showMessage(MATMActivity.this, message);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matmactivity);
        getSupportActionBar().setTitle(R.string.micro_atm);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        amountView = findViewById(R.id.amountView);
        amountInput = findViewById(R.id.txtAmount);
        deviceChipGroup = findViewById(R.id.chip_group);
        proceedButton = findViewById(R.id.btnProceed);
        remarkInput = findViewById(R.id.txtRemark);
        mobileInput = findViewById(R.id.txtMobileNumber);
        termsCheckBox = findViewById(R.id.cbTerms);

        Intent intent = getIntent();
        // "BE" hides the amount field, and "CW" keeps it. Without the extra, serviceType stays
        // empty, so the CW amount check is skipped.
        if (intent.hasExtra("MATMService")) {
            serviceType = intent.getStringExtra("MATMService");
            if (serviceType.equals("BE")) {
                getSupportActionBar().setTitle(R.string.balance_enquiry);
                amountView.setVisibility(View.GONE);
            } else if (serviceType.equals("CW")) {
                getSupportActionBar().setTitle(R.string.cash_withdrawal);
            }
        }

        ViewUtils.applyClickEffect(proceedButton);

        // Location starts as soon as the screen opens, so a fix is usually ready by the time
        // Proceed is tapped.
        checkLocationPermission();

        String text;
        if (AppUtils.getLanguage(MATMActivity.this).equals("hi"))
            text = "नियम और शर्तों";
        else if (AppUtils.getLanguage(MATMActivity.this).equals("mr"))
            text = "अटी व शर्तींशी";
        else
            text = "Terms and Conditions";

        // Only the localized phrase in the checkbox label, chosen by app language, opens the terms
        // page in WebViewActivity.
        AppUtils.linkTextToCheckBox(termsCheckBox, new Pair[]{new Pair<>(text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MATMActivity.this, WebViewActivity.class);
                intent.putExtra("Title",getResources().getString(R.string.terms_and_conditions));
                intent.putExtra("Url", AppConstants.TERMS_URL);
                startActivity(intent);
            }
        })});
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A location refusal with no rationale due (for example "don't ask again") only shows a
        // message. Otherwise the enable-location dialog lets the user ask again.
        if (requestCode == locationRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates();
            } else if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                AppUtils.showMessage(MATMActivity.this, getResources().getString(R.string.permission_denied));
            } else {
                showEnableLocationDialog();
            }
        } else if (requestCode == bluetoothRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startTransaction();
            } else {
                AppUtils.showMessage(MATMActivity.this, getResources().getString(R.string.permission_denied));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops any location request still waiting, so no callback reaches the activity after it
        // is destroyed.
        if (locationClient != null && locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        super.onDestroy();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
