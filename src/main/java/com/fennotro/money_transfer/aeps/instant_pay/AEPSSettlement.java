/*
 * Settlement form that sends a transfer to a bank account or UPI ID after a server config check,
 * an optional OTP step, a confirm dialog and a PIN screen. onCreate sends the config request, and
 * its reply in onResult chooses between the OTP flow and showing the transfer fields at once. All
 * three server replies reach the same onResult, which tells them apart through the shared
 * currentRequest field, so it is set before each send. Location is fetched once through the fused
 * provider, with permission and settings prompts along the way. The stored coordinates must be
 * non-zero before onTransferClick goes on. The final request is built in onActivityResult, only
 * after EnterPIN returns with a true Status.
 */
package com.fennotro.money_transfer.aeps.instant_pay;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;



import app.core.ApiResponseListener;
import app.core.ViewUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.EnterPIN;
import com.fennotro.data.AEPSBeneficiary;
import com.fennotro.shreerecharge.R;

import device.TransferModes;




import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;


import app.request.RequestConfig;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import app.core.ApiCall;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.dialog.ConfirmDialog;
import app.dialog.base.DialogHost;
import app.util.DeviceUtils;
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



public class AEPSSettlement extends AppCompatActivity implements ApiResponseListener {

    /**
     * Index of the single permission's entry in grantResults.
     */
    public static final int defaultIndex = 0;
    /**
     * onResult compares this with the three request codes below to decide how to parse a reply, so
     * it must hold the code of the request last sent.
     */
    public Integer currentRequest = 0;
    public final Integer configRequest = 1, sendOtpRequest = 2, transferRequest = 3;
    public AutoCompleteTextView transactionModeInput;
    public TextInputLayout otpLayout;
    public TextInputEditText amountInput;
    public Button sendOtpButton, transferButton;
    public LinearLayout settlementLayout, bankLayout;
    public TextInputEditText creditAccountInput, ifscInput, beneficiaryNameInput, upiIdInput, otpInput, remarkInput, bankInput;
    public TextInputLayout upiIdLayout;
    /**
     * otpVerified becomes true only when the send-OTP reply has status "1"; after that the
     * transfer requires and sends the OTP. upiEnabled stays true unless a beneficiary intent says
     * otherwise.
     */
    public Boolean otpVerified = false, upiEnabled = true;
    /**
     * Matched again in onRequestPermissionsResult to recognise the reply to this permission
     * request.
     */
    public Integer locationPermissionRequestCode = 101;
    /**
     * Both staying at 0.0 means no fix has arrived yet, and onTransferClick refuses to continue in
     * that case.
     */
    public Double longitude = 0.0, latitude = 0.0;
    public FusedLocationProviderClient locationClient;
    public LocationCallback locationCallback;
    public final void requestLocationPermission() {
        // A result other than 0 (PERMISSION_GRANTED) asks for the permission, and the answer
        // arrives in onRequestPermissionsResult; if it is already granted, location updates start
        // right away.
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != 0) {
            boolean shouldShowRationale = shouldShowRequestPermissionRationale("android.permission.ACCESS_FINE_LOCATION");
            String[] permissions = { "android.permission.ACCESS_FINE_LOCATION" };
            if (shouldShowRationale) {
                ActivityCompat.requestPermissions(
                        this,
                        permissions,
                        locationPermissionRequestCode
                );
            } else {
                ActivityCompat.requestPermissions(
                        this,
                        permissions,
                        locationPermissionRequestCode
                );
            }
        } else {
            startLocationUpdates();
        }
    }

    public final void startLocationUpdates() {
        // Any earlier callback is removed before a new one replaces it, because this method can
        // run again from the dialog, the settings resolution or the permission result.
        if (locationClient != null && locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        locationClient = new FusedLocationProviderClient(this);
        SettingsClient settingsClient = new SettingsClient(this);

        // Takes the first result and then unregisters itself, so each call yields at most one fix,
        // stored for the transfer request.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Location location = locationResult.getLastLocation();
                locationClient.removeLocationUpdates(locationCallback).addOnSuccessListener(AEPSSettlement.this, new NoOpTaskListener());
                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else {
                    AppUtils.showMessage(
                            AEPSSettlement.this,
                            getResources().getString(R.string.unable_to_fetch_location)
                    );
                }
            }
        };

        LocationRequest locationRequest = new LocationRequest();
        // Intervals are in milliseconds: about every 10 s, and no faster than every 5 s.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(100);

        ArrayList<LocationRequest> requests = new ArrayList<>();
        requests.add(locationRequest);

        LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder().addAllLocationRequests(requests).build();

        // Device location settings are checked first; updates are requested only when the check
        // succeeds, on the looper of the thread running the listener.
        Task<LocationSettingsResponse> responseTask = settingsClient.checkLocationSettings(settingsRequest);

        responseTask.addOnSuccessListener(this, new OnSuccessListener() {
            @Override
            public void onSuccess(Object o) {
                locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        });

        responseTask.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                int statusCode = ((ApiException) e).getStatusCode();
                switch (statusCode) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are off but can be fixed
                        try {
                            ResolvableApiException rae = (ResolvableApiException) e;
                            // Code 100 comes back in onActivityResult, which restarts updates if
                            // the user accepts or shows the enable-location dialog if they cancel.
                            rae.startResolutionForResult(AEPSSettlement.this, 100);
                        } catch (IntentSender.SendIntentException sie) {
                            AppUtils.showMessage(
                                    AEPSSettlement.this,
                                    getResources().getString(R.string.unable_to_execute_request)
                            );
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are inadequate, and cannot be fixed
                        String message = getResources().getString(R.string.gps_not_enabled);
                        AppUtils.showMessage(AEPSSettlement.this, message);
                        break;
                }
            }
        });
    }

    public final Integer getTransactionMode() {
        // Stays 0 when the field is empty or its text matches none of the four mode labels; for
        // example, picking the NEFT label returns TransferModes.NEFT.
        Integer mode = 0;
        String transactionMode = InputUtils.getTextValue(transactionModeInput);
        if (transactionMode.equals(getResources().getString(R.string.imps))) {
            mode = TransferModes.IMPS;
        } else if (transactionMode.equals(getResources().getString(R.string.neft))) {
            mode = TransferModes.NEFT;
        } else if (transactionMode.equals(getResources().getString(R.string.rtgs))) {
            mode = TransferModes.RTGS;
        } else if (transactionMode.equals(getResources().getString(R.string.upi))) {
            mode = TransferModes.UPI;
        }
        return mode;
    }

    /**
     * The positive button runs requestLocationPermission again, which sends the user back through
     * the permission and settings flow; the negative button closes it. A failure to show the dialog
     * is only logged.
     */
    public final void showEnableLocationDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // With cancelable off, back or outside taps do not close it; only its two buttons do.
        alertDialog.setCancelable(false);
        alertDialog.setTitle(R.string.please_enable_location);
        alertDialog.setMessage(R.string.location_is_required_for_this_transaction);
        alertDialog.setPositiveButton(R.string.enable_location, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                requestLocationPermission();
            }
        });
        alertDialog.setNegativeButton(android.R.string.cancel, null);
        Dialog dialog = alertDialog.create();

        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onResult(String result, boolean isError) {
        // Only replies with isError false are handled; any other reply is ignored.
        if (!isError) {
            // Config reply: a missing "aeps_otp_auth" key or bad JSON leaves otpAuth false, so the
            // form falls back to direct transfer.
            if (currentRequest.compareTo(configRequest) == 0) {
                boolean otpAuth = false;
                try {
                    otpAuth = new JSONObject(result).getString("aeps_otp_auth").equals("1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (otpAuth) {
                    // OTP mode shows only the send-OTP button and the OTP field until the OTP
                    // reply succeeds.
                    sendOtpButton.setVisibility(Button.VISIBLE);
                    transferButton.setVisibility(Button.GONE);
                    settlementLayout.setVisibility(LinearLayout.GONE);
                    otpLayout.setVisibility(TextInputLayout.VISIBLE);
                } else {
                    sendOtpButton.setVisibility(Button.GONE);
                    transferButton.setVisibility(Button.VISIBLE);
                    settlementLayout.setVisibility(LinearLayout.VISIBLE);
                    otpLayout.setVisibility(TextInputLayout.GONE);
                }
            } else if (currentRequest.compareTo(sendOtpRequest) == 0) {
                // The server message is always shown. On status "1", the settlement fields and
                // transfer button appear, and mode and amount are disabled so they cannot be
                // changed after the OTP was requested for them.
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    AppUtils.showMessage(AEPSSettlement.this, message);
                    if (status.equals("1")) {
                        otpVerified = true;
                        sendOtpButton.setVisibility(Button.GONE);
                        transferButton.setVisibility(Button.VISIBLE);
                        settlementLayout.setVisibility(LinearLayout.VISIBLE);
                        otpLayout.setVisibility(TextInputLayout.VISIBLE);
                        transactionModeInput.setEnabled(false);
                        amountInput.setEnabled(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (currentRequest.compareTo(transferRequest) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    AppUtils.showMessage(AEPSSettlement.this, message);
                    // Only status "1" or "3" closes the screen; any other status leaves the filled
                    // form open for another attempt.
                    if(status.equals("1") || status.equals("3")) {
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A reply that cannot be parsed or lacks status or message gets the generic
                    // failure message.
                    AppUtils.showMessage(
                            AEPSSettlement.this,
                            getResources().getString(R.string.unable_to_execute_request)
                    );
                }
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9874 is the code onTransferClick uses for EnterPIN. Nothing is sent unless the PIN
        // screen returns RESULT_OK with a true "Status" extra.
        if(requestCode == 9874 && resultCode == RESULT_OK) {
            if(data != null) {
                Boolean status = InputUtils.getBooleanExtra(data, "Status", false);
                if(status) {
                    // Coordinates are sent with exactly four decimals, using US symbols (a dot
                    // always); for example 19.07609 becomes "19.0761".
                    DecimalFormat decimalFormat = new DecimalFormat("0.0000", DecimalFormatSymbols.getInstance(Locale.US));
                    decimalFormat.setMinimumFractionDigits(4);
                    decimalFormat.setMaximumFractionDigits(4);

                    HashMap<String, String> params = new HashMap<>();
                    // Sent as the numeric mode code in text, which is "0" if no mode label
                    // matched.
                    params.put("txn_mode", AppUtils.encode(getTransactionMode().toString()));
                    InputUtils.putText(amountInput, params, "amount");
                    InputUtils.putText(creditAccountInput, params, "credit_account");
                    InputUtils.putText(ifscInput, params, "ifsc_code");
                    InputUtils.putText(beneficiaryNameInput, params, "bene_name");
                    // The bank name is read and trimmed here directly instead of through putText.
                    params.put("bank_name", AppUtils.encode(bankInput.getText().toString().trim()));
                    String upiMode = "", vpa = "";
                    // Only UPI mode fills upi_mode with "VPA" and vpa with the entered ID; other
                    // modes pass two empty strings.
                    if(getTransactionMode().compareTo(TransferModes.UPI) == 0) {
                        upiMode = "VPA";
                        vpa = InputUtils.getEditValue(upiIdInput);
                    }
                    InputUtils.putEncodedPair(upiMode, params, "upi_mode", vpa, "vpa");
                    params.put("latitude", AppUtils.encode(decimalFormat.format(latitude)));
                    params.put("longitude", AppUtils.encode(decimalFormat.format(longitude)));
                    params.put("ip", AppUtils.encode(DeviceUtils.getIpAddress(this)));
                    InputUtils.putText(remarkInput, params, "remark");
                    String otp = "";
                    // The OTP is sent only after a successful send-OTP reply; otherwise an empty
                    // value goes under "otp".
                    if (otpVerified) {
                        otp = InputUtils.getEditValue(otpInput);
                    }
                    params.put("otp", AppUtils.encode(otp));

                    // Set before sending, so the reply is parsed as a transfer result.
                    currentRequest = transferRequest;
                    new ApiCall(
                            this,
                            AEPSSettlement.this,
                            ApiUrls.AEPS_SETTLEMENT,
                            params,
                            this,
                            true
                    ).send();
                }
            }
        } else if(requestCode == 100) {
            switch (resultCode) {
                case RESULT_OK:
                    startLocationUpdates();
                    break;
                case RESULT_CANCELED:
                    showEnableLocationDialog();
                    break;
            }
        }
    }

    public void onSendOTPClick(View view) {
        BigDecimal amount;
        try {
            // Empty or non-numeric text falls back to zero, which the amount check below rejects.
            amount = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) { amount = BigDecimal.ZERO; }
        Boolean flag = true;
        if (InputUtils.textEquals(transactionModeInput, "")) {
            flag = false;
            AppUtils.showMessage(AEPSSettlement.this, getResources().getString(R.string.please_select_transaction_mode));
        } else if (amount.compareTo(BigDecimal.ZERO) < 1) {
            flag = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        }

        if (flag) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("txn_mode", AppUtils.encode(getTransactionMode().toString()));
            // This request sends the amount under "credit_amount", while the transfer request uses
            // "amount".
            InputUtils.putText(amountInput, params, "credit_amount");

            currentRequest = sendOtpRequest;
            new ApiCall(
                    this,
                    AEPSSettlement.this,
                    ApiUrls.AEPS_SETTLEMENT_SEND_OTP,
                    params,
                    this,
                    true
            ).send();
        }
    }

    public void onTransferClick(View view) {
        BigDecimal amount;
        try {
            amount = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }
        View focusView = null;
        Boolean flag = true;
        // Location is checked before any field, and the checks stop at the first failure, so the
        // user sees one error at a time.
        if(longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
            flag = false;
            showEnableLocationDialog();
        } else if (InputUtils.textEquals(transactionModeInput, "")) {
            flag = false;
            AppUtils.showMessage(AEPSSettlement.this, getResources().getString(R.string.please_select_transaction_mode));
        } else if (amount.compareTo(BigDecimal.ZERO) < 1) {
            flag = false;
            focusView = amountInput;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
        } else if (InputUtils.textEquals(creditAccountInput, "")) {
            flag = false;
            focusView = creditAccountInput;
            creditAccountInput.setError(getResources().getString(R.string.please_enter_bank_account_number));
        } else if (InputUtils.textEquals(ifscInput, "")) {
            flag = false;
            focusView = ifscInput;
            ifscInput.setError(getResources().getString(R.string.please_enter_ifsc_code));
        } else if (InputUtils.getTextLength(ifscInput) < 11) {
            flag = false;
            focusView = ifscInput;
            ifscInput.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
        } else if (InputUtils.textEquals(beneficiaryNameInput, "")) {
            flag = false;
            focusView = beneficiaryNameInput;
            beneficiaryNameInput.setError(getResources().getString(R.string.please_enter_beneficiary_name));
        } else if (getTransactionMode().compareTo(TransferModes.UPI) == 0 && InputUtils.textEquals(upiIdInput, "")) {
            flag = false;
            focusView = upiIdInput;
            upiIdInput.setError(getResources().getString(R.string.please_enter_upi_id));
        } else if (InputUtils.textEquals(remarkInput, "")) {
            flag = false;
            focusView = remarkInput;
            remarkInput.setError(getResources().getString(R.string.please_enter_remark));
        } else if (otpVerified && InputUtils.textEquals(otpInput, "")) {
            flag = false;
            focusView = otpInput;
            otpInput.setError(getResources().getString(R.string.please_enter_otp));
        }
        if (focusView != null) {
            focusView.requestFocus();
        }
        if (flag) {
            String title = getSupportActionBar().getTitle().toString();
            String message = getResources().getString(R.string.are_you_sure_you_want_to_transfer);
            String yes = getResources().getString(R.string.yes);
            // "Yes" dismisses the dialog and opens EnterPIN with code 9874; onActivityResult then
            // builds and sends the transfer. "No" uses CancelAction, which only dismisses.
            RequestConfig config = new RequestConfig(yes, R.drawable.ic_baseline_check_30, new ConfirmDialog.DialogActionListener() {
                @Override
                public void onAction(DialogHost dialogHost) {
                    ((ConfirmDialog) dialogHost).dismiss();
                    Intent intent = new Intent(AEPSSettlement.this, EnterPIN.class);
                    intent.putExtra("isRecharge", true);
                    intent.putExtra("ServiceType", "InstantPay AePS Settlement");
                    startActivityForResult(intent, 9874);
                }
            });
            String no = getResources().getString(R.string.no);
            RequestConfig config2 = new RequestConfig(no, R.drawable.ic_baseline_close_24, new CancelAction());
            new ConfirmDialog(
                    this,
                    title,
                    message,
                    false,
                    config,
                    config2
            ).show();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aepssettlement);

        getSupportActionBar().setTitle(R.string.aeps_settlement);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        transactionModeInput = findViewById(R.id.txtTransactionMode);
        amountInput = findViewById(R.id.txtAmount);
        sendOtpButton = findViewById(R.id.btnSendOTP);
        transferButton = findViewById(R.id.btnTransfer);
        settlementLayout = findViewById(R.id.settlementLayout);

        creditAccountInput = findViewById(R.id.txtCreditAccount);
        ifscInput = findViewById(R.id.txtIFSCCode);
        beneficiaryNameInput = findViewById(R.id.txtBeneficiaryName);
        upiIdLayout = findViewById(R.id.txtILUPIID);
        upiIdInput = findViewById(R.id.txtUPIID);
        otpInput = findViewById(R.id.txtOTP);
        otpLayout = findViewById(R.id.txtILOTP);
        remarkInput = findViewById(R.id.txtRemark);
        bankInput = findViewById(R.id.txtBank);
        bankLayout = findViewById(R.id.bankLayout);

        TextInputLayout ipAmount = findViewById(R.id.txtIpAmount);

        // Letters are forced to upper case and input stops at 11 characters.
        ifscInput.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(11)});

        // Choosing UPI hides the bank fields and shows the UPI ID field; any other mode does the
        // reverse.
        transactionModeInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                String item = transactionModeInput.getAdapter().getItem(position).toString();
                if (item.equals(getResources().getString(R.string.upi))) {
                    bankLayout.setVisibility(LinearLayout.GONE);
                    upiIdLayout.setVisibility(TextInputLayout.VISIBLE);
                } else {
                    bankLayout.setVisibility(LinearLayout.VISIBLE);
                    upiIdLayout.setVisibility(TextInputLayout.GONE);
                }
            }
        });

        // The starting layout matches OTP mode until the config reply decides which layout stays.
        sendOtpButton.setVisibility(Button.VISIBLE);
        transferButton.setVisibility(Button.GONE);
        settlementLayout.setVisibility(LinearLayout.GONE);
        upiIdLayout.setVisibility(TextInputLayout.GONE);
        otpLayout.setVisibility(TextInputLayout.GONE);

        ViewUtils.applyClickEffect(sendOtpButton, transferButton);

        // Set before the config request so onResult reads its reply as configuration.
        currentRequest = configRequest;
        new ApiCall(
                this,
                AEPSSettlement.this,
                ApiUrls.AEPS_SETTLEMENT_CONFIG,
                new HashMap<String, String>(),
                this,
                true
        ).send();

        Intent intent = getIntent();
        // A passed beneficiary fills the account fields and disables them, so only the
        // beneficiary's details can be used.
        if(intent.hasExtra("Beneficiary")) {
            AEPSBeneficiary beneficiary = (AEPSBeneficiary) intent.getSerializableExtra("Beneficiary");

            beneficiaryNameInput.setText(beneficiary.getBeneficiary_name());
            ifscInput.setText(beneficiary.getIfsc_code());
            creditAccountInput.setText(beneficiary.getAccount_number());
            bankInput.setText(beneficiary.getBank_name());

            beneficiaryNameInput.setEnabled(false);
            ifscInput.setEnabled(false);
            creditAccountInput.setEnabled(false);
            bankInput.setEnabled(false);
            // upi_status is read only together with a beneficiary; it decides whether UPI is
            // offered in the mode list.
            if (intent.hasExtra("upi_status")) {
                upiEnabled  = intent.getBooleanExtra("upi_status", false);
            }
        }

        ArrayList<String> transactionModes = new ArrayList<>();
        transactionModes.add(getResources().getString(R.string.imps));
        transactionModes.add(getResources().getString(R.string.neft));
        transactionModes.add(getResources().getString(R.string.rtgs));
        if (upiEnabled) {
            transactionModes.add(getResources().getString(R.string.upi));
        }

        ArrayAdapter<String> transactionModeAdapter = new ArrayAdapter<String>(
                AEPSSettlement.this,
                R.layout.list_item_1,
                R.id.txt,
                transactionModes);
        transactionModeInput.setAdapter(transactionModeAdapter);
        // Location is requested last, after the form is ready.
        requestLocationPermission();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == locationPermissionRequestCode) {
            // An empty grantResults array, as when the request is interrupted, is treated like a
            // denial and shows the enable-location dialog.
            if (grantResults.length > 0 && grantResults[defaultIndex] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates();
            } else {
                showEnableLocationDialog();
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onDestroy() {
        // Pending location updates are removed so the callback does not outlive the activity.
        if (locationClient != null && locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        super.onDestroy();
    }
}
