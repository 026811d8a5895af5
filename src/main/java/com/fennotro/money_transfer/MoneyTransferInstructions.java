/*
 * Lets the user pick banking services to activate, shows their charges, and submits the activation
 * request. onCreate hides options whose service status is off or that the launching intent's
 * status extra rules out, then sends the activation-status call; onResult fills the option labels
 * from a JSON of charges. onProceedClick either submits through submitActivationRequest or, when
 * KYC is not verified, offers a dialog leading to the profile screen. A successful onComplete
 * replaces this screen with MoneyTransferRequest carrying requestType. Location is fetched as a
 * one-shot fix into latitude and longitude, which startOnboarding forwards to HostActivity, whose
 * result can resubmit the activation.
 */
package com.fennotro.money_transfer;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.OrderCode;
import app.core.RequestLauncher;
import app.core.ResponseCode;
import app.core.ResultCallback;
import app.core.ServiceType;
import app.core.ViewUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.teldevik.onboardinglib.activities.HostActivity;
import com.fennotro.HomeActivity;
import com.fennotro.WebViewActivity;
import com.fennotro.data.ServiceStatus;
import com.fennotro.profile.ProfileNew;
import com.fennotro.shreerecharge.R;



import app.request.RequestConfig;

import java.util.ArrayList;
import java.util.HashMap;


import org.json.JSONObject;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import app.core.ApiUrls;
import app.core.AppConstants;
import app.core.AppUtils;
import app.dialog.ConfirmDialog;
import app.dialog.base.DialogHost;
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


/**
 * Acts as API response listener, result callback and partner callback at once, so the same
 * instance is passed for several constructor arguments of the requests it starts.
 */
public class MoneyTransferInstructions extends AppCompatActivity implements ApiResponseListener, ResultCallback, PartnerCallback {

    public TextView termsText, infoText;
    public FusedLocationProviderClient locationClient;
    public LocationCallback locationCallback;
    public Button proceedButton, backButton;
    public RadioButton dmtCheckBox, aepsCheckBox, matmCheckBox;
    /**
     * Service code chosen from the checked options; stays 0 until submitActivationRequest or the
     * KYC dialog's upload action sets it, and is forwarded to MoneyTransferRequest and ProfileNew.
     */
    public Integer requestType = 0;
    /**
     * Request code matched in onRequestPermissionsResult to pick out the answer to the location
     * permission request.
     */
    public Integer locationPermissionRequestCode = 101;
    /**
     * Filled by the first location fix; if no fix has arrived, startOnboarding sends 0.0 for both.
     */
    public Double latitude = 0.0, longitude = 0.0;
    /**
     * Final argument passed to RequestLauncher in submitActivationRequest.
     */
    private static final int NO_OP_FLAG = 0;


    /**
     * Starts location updates at once when fine location is already granted; otherwise asks for
     * it, and onRequestPermissionsResult continues with startLocationUpdates or, on denial, the
     * enable-location dialog.
     */
    public final void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, locationPermissionRequestCode);
        } else {
            startLocationUpdates();
        }
    }

    /**
     * Builds a single high-accuracy request, checks the device location settings against it, and
     * registers for updates only once that check succeeds.
     */
    public final void startLocationUpdates() {
        locationClient = new FusedLocationProviderClient(this);
        SettingsClient settingsClient = new SettingsClient(this);

        // One-shot callback: on its first result it removes itself from the client, so updates
        // stop after one fix, then stores the coordinates or shows a toast when the fix is null.
        locationCallback = new LocationCallback() {
            @Override
            public final void onLocationResult(LocationResult locationResult) {
                Location location = locationResult.getLastLocation();
                // The removal task's completion is ignored through NoOpTaskListener, scoped to
                // this activity.
                locationClient.removeLocationUpdates(locationCallback).addOnCompleteListener(MoneyTransferInstructions.this, new NoOpTaskListener());

                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else {
                    AppUtils.showToast(MoneyTransferInstructions.this, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        LocationRequest locationRequest = new LocationRequest();
        // Intervals are in milliseconds: updates about every 10 s, but not faster than every 5 s.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        // High accuracy priority
        locationRequest.setPriority(100);

        ArrayList<LocationRequest> locationRequests = new ArrayList<>();
        locationRequests.add(locationRequest);

        // The settings request wraps only the one location request, so the check covers exactly
        // what it needs.
        LocationSettingsRequest locationSettingsRequest = new LocationSettingsRequest.Builder().addAllLocationRequests(locationRequests).build();
        Task<LocationSettingsResponse> locationSettingsResponseTask = settingsClient.checkLocationSettings(locationSettingsRequest);

        // The listener is bound to this activity, so it is dropped when the activity stops;
        // updates are delivered on the looper of the thread running this listener.
        locationSettingsResponseTask.addOnSuccessListener(this, new OnSuccessListener() {
            @Override
            public final void onSuccess(Object locationSettingsResponse) {
                locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        });

        // Failures are cast to ApiException to read the status code; codes other than the two
        // handled below give no feedback.
        locationSettingsResponseTask.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public final void onFailure(Exception exception) {
                int statusCode = ((ApiException) exception).getStatusCode();

                switch (statusCode) {
                    // Resolution required
                    case 6: {
                        try {
                            ResolvableApiException resolvable = (ResolvableApiException) exception;
                            // Shows the system prompt to change settings; its outcome returns to
                            // onActivityResult with request code 100, which that method does not
                            // act on.
                            resolvable.startResolutionForResult(MoneyTransferInstructions.this, 100);
                        } catch (IntentSender.SendIntentException sendEx) {
                            AppUtils.showToast(MoneyTransferInstructions.this, getResources().getString(R.string.unable_to_execute_request));
                        }
                        break;
                    }
                    // Settings change unavailable
                    case 8502: {
                        String error = getResources().getString(R.string.gps_not_enabled);
                        AppUtils.showToast(MoneyTransferInstructions.this, error);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Non-cancelable prompt whose only button re-requests the permission, so each denial leads
     * back to the permission request until it is granted or the screen is left.
     */
    public final void showEnableLocationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.please_enable_location);
        builder.setMessage(R.string.location_is_required_for_this_transaction);
        builder.setPositiveButton(R.string.enable_location, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                requestLocationPermission();
            }
        });

        Dialog dialog = builder.create();
        // Any exception thrown while showing is printed and not rethrown.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_transfer_instructions);

        // Setting Toolbar
        getSupportActionBar().setTitle(R.string.banking);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        TextView titleText = findViewById(R.id.text1);
        proceedButton = findViewById(R.id.btnProceed);
        dmtCheckBox = findViewById(R.id.cbDMT);
        aepsCheckBox = findViewById(R.id.cbAEPS);
        infoText = findViewById(R.id.text2);
        backButton = findViewById(R.id.btnBack);
        termsText = findViewById(R.id.text3);
        matmCheckBox = findViewById(R.id.cbMATM);

        // An option stays visible if either of its two service names is active; otherwise it is
        // unchecked as well as hidden, so a hidden option cannot count as selected in
        // onProceedClick or submitActivationRequest.
        if (ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("Money Transfer 2", HomeActivity.serviceStatuses)) {
            dmtCheckBox.setVisibility(View.VISIBLE);
        } else {
            dmtCheckBox.setChecked(false);
            dmtCheckBox.setVisibility(View.GONE);
        }

        if (ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("Aeps 2", HomeActivity.serviceStatuses)) {
            aepsCheckBox.setVisibility(View.VISIBLE);
        } else {
            aepsCheckBox.setChecked(false);
            aepsCheckBox.setVisibility(View.GONE);
        }

        // Micro ATM depends on a single service name.
        if (ServiceStatus.getServiceStatus("Micro ATM", HomeActivity.serviceStatuses)) {
            matmCheckBox.setVisibility(View.VISIBLE);
        } else {
            matmCheckBox.setChecked(false);
            matmCheckBox.setVisibility(View.GONE);
        }

        // Only the first status extra present is examined, in the order DMT, AEPS, MATM; a true
        // value hides the other two options, e.g. MoneyTransferRequest.onDMTClick passes
        // DMTStatus=true so only DMT remains selectable if its service is active. A false value
        // changes nothing.
        Intent intent = getIntent();
        if (intent.hasExtra("DMTStatus")) {
            Boolean dmtKYCSuccessful = InputUtils.getBooleanExtra(intent, "DMTStatus", false);
            if (dmtKYCSuccessful) {
                aepsCheckBox.setChecked(false);
                aepsCheckBox.setVisibility(View.GONE);

                matmCheckBox.setChecked(false);
                matmCheckBox.setVisibility(View.GONE);
            }
        } else {
            if (intent.hasExtra("AEPSStatus")) {
                Boolean aadhaarKYCSuccessful = InputUtils.getBooleanExtra(intent, "AEPSStatus", false);
                if (aadhaarKYCSuccessful) {
                    dmtCheckBox.setChecked(false);
                    dmtCheckBox.setVisibility(View.GONE);

                    matmCheckBox.setChecked(false);
                    matmCheckBox.setVisibility(View.GONE);
                }
            } else {
                if (intent.hasExtra("MATMStatus")) {
                    Boolean dmtKYCSuccessful = InputUtils.getBooleanExtra(intent, "MATMStatus", false);
                    if (dmtKYCSuccessful) {
                        dmtCheckBox.setChecked(false);
                        dmtCheckBox.setVisibility(View.GONE);

                        aepsCheckBox.setChecked(false);
                        aepsCheckBox.setVisibility(View.GONE);
                    }
                }
            }
        }

        // Localized label for the terms link, picked by language code 'hi', then 'mr', falling
        // back to English.
        String termsAndConditionsText;
        if (AppUtils.getLanguage(this).equals("hi")) {
            termsAndConditionsText = "नियम और शर्तें";
        } else if (AppUtils.getLanguage(this).equals("mr")) {
            termsAndConditionsText = "अटी व नियम";
        } else {
            termsAndConditionsText = "Terms & Conditions";
        }

        // Makes the label clickable; a click opens WebViewActivity with the terms URL and a
        // localized title.
        AppUtils.linkTextToCheckBox(termsText, new Pair[]{new Pair<String, View.OnClickListener>(termsAndConditionsText, new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent i = new Intent(MoneyTransferInstructions.this, WebViewActivity.class);
                i.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
                i.putExtra("Url", AppConstants.TERMS_URL);
                startActivity(i);
            }
        })});

        // Asks the server for activation status, passing this activity as context and as its
        // callbacks.
        ApiCall activationStatusCall = new ApiCall(this, this, ApiUrls.ACTIVATION_STATUS_URL, new HashMap<>(), this, Boolean.TRUE);
        activationStatusCall.send();

        ViewUtils.applyClickEffect(proceedButton, backButton);
    }

    /**
     * Three outcomes: nothing checked gives a toast and focuses the DMT option; verified KYC
     * submits directly; otherwise a dialog offers a KYC upload or cancel.
     */
    public void onProceedClick(View view) {
        if (dmtCheckBox.isChecked() || aepsCheckBox.isChecked() || matmCheckBox.isChecked()) {
            // KYC counts as verified only when the user's status string equals the text of
            // OrderCode.ORDER_TWO.
            if (AppUtils.currentUser.getKyc_status().equals(OrderCode.ORDER_TWO.toString())) {
                submitActivationRequest();
            } else {
                String title = getResources().getString(R.string.kyc_not_verified);
                String message = getResources().getString(R.string.kyc_not_verified_msg);

                RequestConfig btn1 = new RequestConfig(
                        getResources().getString(R.string.upload_kyc),
                        R.drawable.ic_baseline_check_30,
                        new ConfirmDialog.DialogActionListener() {
                            @Override
                            public final void onAction(DialogHost dialogHost) {
                                // Closes the dialog and this screen before opening ProfileNew in
                                // KYC view, passing the same service code that
                                // submitActivationRequest would compute.
                                ConfirmDialog dialog = (ConfirmDialog) dialogHost;
                                dialog.dismiss();
                                finish();

                                Intent wizardIntent = new Intent(MoneyTransferInstructions.this, ProfileNew.class);
                                if (dmtCheckBox.isChecked()) {
                                    requestType = ServiceType.SERVICE_ONE;
                                } else if (aepsCheckBox.isChecked()) {
                                    requestType = ServiceType.SERVICE_TWO;
                                } else if (matmCheckBox.isChecked()) {
                                    requestType = ServiceType.SERVICE_SIX;
                                }
                                wizardIntent.putExtra("is_kyc_view", true);
                                wizardIntent.putExtra("request_type", requestType);
                                startActivity(wizardIntent);
                            }
                        }
                );

                RequestConfig btn2 = new RequestConfig(
                        getResources().getString(R.string.cancel),
                        R.drawable.ic_baseline_close_24,
                        new CancelClickListener()
                );

                ConfirmDialog dialog = new ConfirmDialog(
                        this,
                        title,
                        message,
                        false,
                        btn1,
                        btn2
                );

                dialog.show();
            }
        } else {
            String error = getResources().getString(R.string.please_select_the_services_you_want_to_activate);
            AppUtils.showToast(this, error);
            dmtCheckBox.requestFocus();
        }
    }

    /**
     * Picks one service code from the first checked option in the order DMT, AEPS, MATM, so with
     * DMT and AEPS both checked only SERVICE_ONE is sent. If none is checked, the previous
     * requestType is sent unchanged. The code is encoded and posted through RequestLauncher with
     * this activity as its listener.
     */
    public final void submitActivationRequest() {
        HashMap<String, String> parm = new HashMap<>();
        if (dmtCheckBox.isChecked()) {
            requestType = ServiceType.SERVICE_ONE;
        } else if (aepsCheckBox.isChecked()) {
            requestType = ServiceType.SERVICE_TWO;
        } else if (matmCheckBox.isChecked()) {
            requestType = ServiceType.SERVICE_SIX;
        }
        parm.put("request_type", AppUtils.encode(requestType.toString()));
        RequestLauncher request = new RequestLauncher(this, this, parm, this, Boolean.TRUE, NO_OP_FLAG);
        request.execute();
    }

    @Override
    public final void finish() {
        super.finish();
    }

    /**
     * Ignores error results. dmt_activation and pan_verification are read first, so if either key
     * is missing getString throws, the exception is printed and no label changes; the AEPS and
     * Micro ATM charges are optional, and paypsrint_matm takes precedence over teldevik_matm.
     * Example: dmt_activation "500" sets the DMT label to its name followed by the charges label,
     * the rupee sign and 500 in brackets.
     */
    @Override
    public final void onResult(String result, boolean isError) {
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(result);

                String dmtCharge = jsonObject.getString("dmt_activation");
                String panCharge = jsonObject.getString("pan_verification");

                if (jsonObject.has("aeps_activation")) {
                    String aepsCharge = jsonObject.getString("aeps_activation");
                    aepsCheckBox.setText(getResources().getString(R.string.aadhaar_enabled_payment_system) + " (" + getResources().getString(R.string.charges) + ": " + getResources().getString(R.string.rupee) + " " + aepsCharge + ")");
                }

                if (jsonObject.has("paypsrint_matm")) {
                    String matmCharge = jsonObject.getString("paypsrint_matm");
                    matmCheckBox.setText(getResources().getString(R.string.micro_atm) + " (" + getResources().getString(R.string.charges) + ": " + getResources().getString(R.string.rupee) + " " + matmCharge + ")");
                } else if (jsonObject.has("teldevik_matm")) {
                    String matmCharge = jsonObject.getString("teldevik_matm");
                    matmCheckBox.setText(getResources().getString(R.string.micro_atm) + " (" + getResources().getString(R.string.charges) + ": " + getResources().getString(R.string.rupee) + " " + matmCharge + ")");
                }

                dmtCheckBox.setText(getResources().getString(R.string.domestic_money_transfer) + " (" + getResources().getString(R.string.charges) + ": " + getResources().getString(R.string.rupee) + " " + dmtCharge + ")");
                infoText.setText(getResources().getString(R.string.dmt_inst_2, panCharge));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Moves on to MoneyTransferRequest, finishing this screen and passing the response text and
     * requestType, either when the transaction succeeded or when a failed result's message equals
     * the text of ResponseCode.SUCCESS; any other failure leaves the screen as it is.
     */
    @Override
    public final void onComplete(boolean isTxnSuccessful, String msg) {
        if (isTxnSuccessful) {
            finish();
            Intent intent = new Intent(MoneyTransferInstructions.this, MoneyTransferRequest.class);
            intent.putExtra("Response", msg);
            intent.putExtra("RequestType", requestType);
            startActivity(intent);
        } else {
            if (msg.equals(ResponseCode.SUCCESS.toString())) {
                finish();
                Intent intent = new Intent(MoneyTransferInstructions.this, MoneyTransferRequest.class);
                intent.putExtra("Response", msg);
                intent.putExtra("RequestType", requestType);
                startActivity(intent);
            }
        }
    }

    /**
     * Handles only the onboarding result (request code 999 with RESULT_OK): the returned message
     * is toasted either way, and only a true status resubmits the activation request with the
     * current selection.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 999 && resultCode == RESULT_OK) {

            Boolean success = data.getBooleanExtra("status", false);
            int codeResp = data.getIntExtra("response", 0);
            String message = data.getStringExtra("message");

            if (success) {
                AppUtils.showToast(this, message);
                submitActivationRequest();
            } else {
                AppUtils.showToast(this, message);
            }
        }
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Reacts only to the location request code; an empty grant array, which Android returns when
     * the request is interrupted, counts as a denial.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == locationPermissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates();
            } else {
                showEnableLocationDialog();
            }
        }
    }

    /**
     * Treats the toolbar up arrow like back before the default handling runs.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Called with partner credentials to launch onboarding in HostActivity, sending the current
     * user's mobile, firm and email plus the coordinates as strings; request code 999 ties its
     * result to onActivityResult.
     */
    @Override
    public final void startOnboarding(String partnerId, String partnerKey, String teldeVikMerchantCode) {
        Intent intent = new Intent(MoneyTransferInstructions.this, HostActivity.class);
        intent.putExtra("pId", partnerId);
        intent.putExtra("pApiKey", partnerKey);
        intent.putExtra("mCode", teldeVikMerchantCode);
        intent.putExtra("mobile", AppUtils.currentUser.getMobile());
        intent.putExtra("lat", latitude.toString());
        intent.putExtra("lng", longitude.toString());
        intent.putExtra("firm", AppUtils.currentUser.getBusiness_name());
        intent.putExtra("email", AppUtils.currentUser.getEmail());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, 999);
    }
}
