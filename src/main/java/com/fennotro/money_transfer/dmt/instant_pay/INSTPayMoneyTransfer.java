/*
 * Runs a single money transfer to a beneficiary passed in by intent: it loads the OTP setting,
 * fetches a location fix, quotes charges, optionally sends an OTP, confirms, collects a PIN and
 * then posts the transfer. Every server call goes through ApiCall with this activity as listener,
 * and the shared currentRequest field tells onResult which reply it is reading. Location flows
 * through requestLocationPermission, onRequestPermissionsResult, requestLocationUpdates and
 * onActivityResult, and the resulting latitude and longitude gate the transfer. Editing the amount
 * or picking a mode resets the quote, so charges must be fetched again before any transfer or OTP
 * button reappears.
 */
package com.fennotro.money_transfer.dmt.instant_pay;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.core.ResponseCode;
import app.core.ViewUtils;

import device.TransferModes;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.EnterPIN;
import com.fennotro.money_transfer.dmt.DMTReceipt;
import com.fennotro.money_transfer.dmt.instant_pay.data.INSTPayBeneficiary;
import com.fennotro.shreerecharge.R;



import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;


import org.json.JSONException;
import org.json.JSONObject;


import app.request.RequestConfig;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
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

/**
 * The button handlers onViewChargesClick, onSendOTPClick and onTransferClick are public and take a
 * View, so the layout can bind them by name; each one validates input before it sends anything.
 */
public class INSTPayMoneyTransfer extends AppCompatActivity implements ApiResponseListener {

    public TextInputEditText beneficiaryCode, beneficiaryName, accountNumber, ifscCode, amount, otp, remark, upiId, remitterMobile;
    public Button transferButton, viewChargesButton, sendOtpButton;
    public RoundRectView chargesLayout;
    public TextView amountView, chargesView;
    public AutoCompleteTextView modeText;
    public INSTPayBeneficiary beneficiary;
    public String mobileNumber;
    public TextInputLayout otpLayout, upiIdLayout, ipModeLayout, ipAccountNumberLayout, ipIfscLayout, remitterMobileLayout;
    /**
     * Request kinds for onResult; each sender stores its kind in currentRequest just before
     * sending, and onResult reads the kind of whichever request went out last; 0 matches no
     * branch.
     */
    public Integer currentRequest = 0, transferRequest = 1, chargesRequest = 2, initRequest = 3, otpRequest = 4;
    /**
     * Starts false and becomes true only when the OTP settings reply says "1"; it decides whether
     * the quote shows the Send OTP or the Transfer button, and whether an OTP is checked and
     * posted.
     */
    public Boolean otpRequired = false;
    public LinearLayout bankLayout;
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public Integer locationPermissionCode = 101;
    /**
     * Both stay 0.0 until a fix arrives, and onTransferClick treats 0.0 for both as "no location
     * yet".
     */
    public Double latitude = 0.0, longitude = 0.0;
    public FusedLocationProviderClient locationClient;
    public LocationCallback locationCallback;

    /**
     * Asks for fine location when it is not yet granted; the reply arrives in
     * onRequestPermissionsResult. When it is already granted, it goes straight to fetching a fix.
     */
    public final void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale("android.permission.ACCESS_FINE_LOCATION")) {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, locationPermissionCode);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, locationPermissionCode);
            }
        } else {
            requestLocationUpdates();
        }
    }

    /**
     * Checks the device location settings first, and only when they pass does it register for
     * updates on the calling thread's looper; the callback stores the first fix and then
     * unregisters itself.
     */
    public final void requestLocationUpdates() {
        // Drops the previous callback before replacing it, so that repeated calls (a retry from
        // the dialog or from the settings result) do not leave an older registration delivering
        // fixes.
        if (locationClient != null && locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        locationClient = new FusedLocationProviderClient(this);
        SettingsClient settingsClient = new SettingsClient(this);
        locationCallback = new LocationCallback() {
            @Override
            public final void onLocationResult(@NonNull LocationResult result) {
                Location location = result.getLastLocation();
                // A single fix is enough, so updates stop after the first result
                locationClient.removeLocationUpdates(this).addOnSuccessListener(INSTPayMoneyTransfer.this, new NoOpTaskListener());
                // A result without a location leaves latitude and longitude as they were, so a
                // transfer stays blocked if no fix has been stored yet.
                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else {
                    AppUtils.showMessage(INSTPayMoneyTransfer.this, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        // Asks for an update every 10 s and accepts them as often as every 5 s, but the callback
        // stops after the first one.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(100);

        ArrayList<LocationRequest> requestList = new ArrayList<>();
        requestList.add(locationRequest);
        Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(new LocationSettingsRequest.Builder().addAllLocationRequests(requestList).build());

        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public final void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // Runs only after the settings check succeeds, so updates are not requested while
                // location is switched off.
                locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        });

        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public final void onFailure(@NonNull Exception exception) {
                // Casts the failure to ApiException to read its status; codes other than the two
                // handled below are ignored silently.
                int statusCode = ((com.google.android.gms.common.api.ApiException) exception).getStatusCode();
                switch (statusCode) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException resolvableApiException = (ResolvableApiException) exception;
                            // Shows the system prompt to turn location on; its answer comes back
                            // to onActivityResult with request code 100.
                            resolvableApiException.startResolutionForResult(INSTPayMoneyTransfer.this, 100);
                        } catch (IntentSender.SendIntentException sendIntentException) {
                            AppUtils.showMessage(INSTPayMoneyTransfer.this, getResources().getString(R.string.unable_to_execute_request));
                        }
                        break;

                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        AppUtils.showMessage(INSTPayMoneyTransfer.this, getResources().getString(R.string.gps_not_enabled));
                        break;
                }
            }
        });
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Two results arrive here: the PIN screen under 9874 and the location settings prompt
        // under 100.
        super.onActivityResult(requestCode, resultCode, data);

        // 9874 is the PIN entry screen started before a transfer
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            // The PIN screen must return Status true; any other result leaves the transfer unsent
            // with no message.
            if (InputUtils.getBooleanExtra(data, "Status", false)) {
                // Coordinates are sent with exactly four decimals. For example, 18.52041234
                // becomes 18.5204, and 0.0 becomes 0.0000. US symbols keep the separator a dot.
                DecimalFormat df = new DecimalFormat("0.0000", DecimalFormatSymbols.getInstance(Locale.US));
                df.setMinimumFractionDigits(4);
                df.setMaximumFractionDigits(4);
                // Builds the transfer body from the form as it is now; mode and amount were locked
                // if an OTP was sent, so they match what the OTP was issued for.
                HashMap<String, String> postData = new HashMap<>();
                postData.put("mobile_number", AppUtils.encode(mobileNumber));
                postData.put("mode", AppUtils.encode(getTransferMode().toString()));
                InputUtils.putText(amount, postData, "amount");
                InputUtils.putText(accountNumber, postData, "credit_account");
                InputUtils.putText(ifscCode, postData, "ifsc_code");
                InputUtils.putText(beneficiaryName, postData, "bene_name");
                postData.put("latitude", AppUtils.encode(df.format(latitude)));
                postData.put("longitude", AppUtils.encode(df.format(longitude)));
                postData.put("ip", AppUtils.encode(DeviceUtils.getIpAddress(this)));
                InputUtils.putText(remark, postData, "remark");
                // The bank comes from the beneficiary passed in by intent, not from a form field.
                postData.put("bank", AppUtils.encode(beneficiary.getBank()));

                String upiMode = "", vpa = "";
                // When the mode code is 3, upi_mode becomes "VPA" and vpa is the UPI ID field; in
                // every other mode both are sent empty.
                if (getTransferMode().compareTo(3) == 0) {
                    upiMode = "VPA";
                    vpa = InputUtils.getEditValue(upiId);
                }
                InputUtils.putEncodedPair(upiMode, postData, "upi_mode", vpa, "vpa");

                String otpText = "";
                // When OTP is not required, the otp key is still sent, holding an encoded empty
                // string.
                if (otpRequired) {
                    otpText = InputUtils.getEditValue(otp);
                }
                postData.put("otp", AppUtils.encode(otpText));

                // Marks the request as a transfer so that onResult opens the receipt on success or
                // pending.
                currentRequest = transferRequest;
                new ApiCall(INSTPayMoneyTransfer.this, INSTPayMoneyTransfer.this, ApiUrls.INST_PAY_TRANSFER, postData, INSTPayMoneyTransfer.this, true).send();
            }
        } else if (requestCode == 100) {
            switch (resultCode) {
                case RESULT_OK:
                    // The user turned location on in the system prompt, so the settings check and
                    // the update request run again.
                    requestLocationUpdates();
                    break;
                case RESULT_CANCELED:
                    // If the user declines the system prompt, the explanation dialog is shown and
                    // its button restarts the permission flow.
                    showLocationDialog();
                    break;
            }
        }
    }

    /**
     * The dialog cannot be dismissed with back or an outside tap. Its positive button starts the
     * permission request again, and the negative button closes it. An exception from show is printed and otherwise ignored.
     */
    public final void showLocationDialog() {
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
        // A null listener means the negative button only closes the dialog, leaving no fix; the
        // next transfer attempt shows the dialog again.
        builder.setNegativeButton(android.R.string.cancel, null);

        Dialog dialog = builder.create();
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the form, starts the OTP settings request and the location flow together, and fills
     * the beneficiary fields from the intent extras "Beneficiary" and "MobileNumber".
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instpay_money_transfer);

        getSupportActionBar().setTitle(R.string.dmt);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        beneficiaryCode = findViewById(R.id.txtBeneficiaryCode);
        beneficiaryName = findViewById(R.id.txtBeneficiaryName);
        accountNumber = findViewById(R.id.txtAccountNumber);
        ifscCode = findViewById(R.id.txtIFSCCode);
        transferButton = findViewById(R.id.btnTransfer);
        amount = findViewById(R.id.txtAmount);
        viewChargesButton = findViewById(R.id.btnViewCharges);
        chargesLayout = findViewById(R.id.chargesLayout);
        amountView = findViewById(R.id.tvAmount);
        chargesView = findViewById(R.id.tvCharges);
        modeText = findViewById(R.id.txtMode);
        otpLayout = findViewById(R.id.txtILOTP);
        sendOtpButton = findViewById(R.id.btnSendOTP);
        otp = findViewById(R.id.txtOTP);
        remark = findViewById(R.id.txtRemark);
        upiIdLayout = findViewById(R.id.txtILUPIID);
        bankLayout = findViewById(R.id.bankLayout);
        upiId = findViewById(R.id.txtUPIID);
        ipModeLayout = findViewById(R.id.txtIpMode);
        ipAccountNumberLayout = findViewById(R.id.txtIpAccountNumber);
        ipIfscLayout = findViewById(R.id.txtIpIFSCCode);
        remitterMobileLayout = findViewById(R.id.txtILRemitterMobile);
        remitterMobile = findViewById(R.id.txtRemitterMobile);

        // The remitter mobile and UPI ID fields start hidden; the UPI ID field is shown only by a
        // UPI mode pick.
        remitterMobileLayout.setVisibility(View.GONE);
        upiIdLayout.setVisibility(View.GONE);

        // The first request is the OTP settings fetch with an empty body; its reply sets
        // otpRequired before any quote can show a button.
        currentRequest = initRequest;
        new ApiCall(INSTPayMoneyTransfer.this, INSTPayMoneyTransfer.this, ApiUrls.OTP_SETTINGS, new HashMap<>(), INSTPayMoneyTransfer.this, true).send();

        Intent intent = getIntent();
        // Both extras must be present, or the beneficiary, the mobile number and the mode list
        // stay unset.
        if (intent.hasExtra("Beneficiary") && intent.hasExtra("MobileNumber")) {
            beneficiary = (INSTPayBeneficiary) intent.getSerializableExtra("Beneficiary");
            beneficiaryCode.setText(beneficiary.getBeneficiary_id());
            beneficiaryName.setText(beneficiary.getBene_name());
            accountNumber.setText(beneficiary.getAccount());
            ifscCode.setText(beneficiary.getIfsc());
            mobileNumber = intent.getStringExtra("MobileNumber");

            // The drop-down offers IMPS and NEFT; UPI is set only by the bank check below.
            List<String> modeList = new ArrayList<>();
            modeList.add(getResources().getString(R.string.imps));
            modeList.add(getResources().getString(R.string.neft));

            ArrayAdapter<String> modeAdapter = new ArrayAdapter<>(this, R.layout.list_item_1, R.id.txt, modeList);
            modeText.setAdapter(modeAdapter);
            modeText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Any mode pick drops the current quote, because charges depend on the mode.
                    resetDisplay(INSTPayMoneyTransfer.this);
                    // A UPI choice swaps the bank block for the UPI ID field; any other choice
                    // restores the bank block.
                    if (modeText.getAdapter().getItem(position).toString().equals(getResources().getString(R.string.upi))) {
                        bankLayout.setVisibility(View.GONE);
                        upiIdLayout.setVisibility(View.VISIBLE);
                    } else {
                        bankLayout.setVisibility(View.VISIBLE);
                        upiIdLayout.setVisibility(View.GONE);
                    }
                }
            });

            // A beneficiary without a bank is a UPI beneficiary
            if (beneficiary.getBank().equals("null") || beneficiary.getBank().equals("")) {
                // For a bank-less beneficiary the mode is fixed to UPI and locked, the account
                // field is relabelled as UPI ID, IFSC is hidden, and the beneficiary's account
                // value becomes the fixed UPI ID.
                modeText.setText(R.string.upi);
                modeText.setEnabled(false);
                ipModeLayout.setBoxBackgroundColor(ContextCompat.getColor(this, R.color.light_gray));
                ipAccountNumberLayout.setHint(R.string.upi_id);
                ipIfscLayout.setVisibility(View.GONE);
                upiId.setText(beneficiary.getAccount());
                upiId.setEnabled(false);
                upiIdLayout.setBoxBackgroundColor(ContextCompat.getColor(this, R.color.light_gray));
            }

            remitterMobile.setText(mobileNumber);
        }

        // Tapping the mode field opens the list directly instead of waiting for typed text.
        modeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ((AutoCompleteTextView) v).showDropDown();
            }
        });

        amount.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public final void afterTextChanged(Editable s) {
                // Any change to the amount hides the quote and the action buttons, so a quote can
                // never go with a different amount.
                resetDisplay(INSTPayMoneyTransfer.this);
            }
        });

        ViewUtils.applyClickEffect(transferButton, viewChargesButton, sendOtpButton);
        // The location flow starts as soon as the screen opens, so a fix is usually ready by the
        // time of the transfer.
        requestLocationPermission();
    }

    /**
     * Puts the screen back to its "needs a quote" state: only View Charges is visible, and the
     * charge texts are cleared, which also clears the CCF later sent to the receipt.
     */
    public static void resetDisplay(INSTPayMoneyTransfer ctx) {
        ctx.viewChargesButton.setVisibility(View.VISIBLE);
        ctx.chargesLayout.setVisibility(View.GONE);
        ctx.transferButton.setVisibility(View.GONE);
        ctx.sendOtpButton.setVisibility(View.GONE);
        ctx.otpLayout.setVisibility(View.GONE);
        ctx.amountView.setText("");
        ctx.chargesView.setText("");
    }

    /**
     * Maps the mode text back to a TransferModes code by comparing it with the localized labels;
     * text that matches none of them, such as an empty field, gives 0.
     */
    public final Integer getTransferMode() {
        String mode = InputUtils.getEditValue(modeText);
        Integer dmtMode = 0;

        if (mode.equals(getResources().getString(R.string.imps))) {
            dmtMode = TransferModes.IMPS;
        } else if (mode.equals(getResources().getString(R.string.neft))) {
            dmtMode = TransferModes.NEFT;
        } else if (mode.equals(getResources().getString(R.string.upi))) {
            dmtMode = TransferModes.UPI;
        }

        return dmtMode;
    }

    /**
     * Validates mode and amount, then asks for charges with the mode code and the trimmed amount;
     * the reply fills the quote in onResult.
     */
    public void onViewChargesClick(View view) {
        if (validateModeAndAmount()) {
            currentRequest = chargesRequest;
            HashMap<String, String> postData = new HashMap<>();
            postData.put("mode", AppUtils.encode(getTransferMode().toString()));
            postData.put("amount", AppUtils.encode(amount.getText().toString().trim()));
            new ApiCall(INSTPayMoneyTransfer.this, INSTPayMoneyTransfer.this, ApiUrls.INST_PAY_CHARGES, postData, INSTPayMoneyTransfer.this, true).send();
        }
    }

    /**
     * Shared by the charges and OTP buttons, it reports the first problem only: a missing mode as
     * a message, then a bad amount as a field error.
     */
    public final Boolean validateModeAndAmount() {
        Boolean ans = false;
        BigDecimal checkAmount;
        // Text that does not parse, such as "" or "12a", counts as zero and is then rejected like
        // zero.
        try {
            checkAmount = new BigDecimal(amount.getText().toString().trim());
        } catch (Exception e) {
            checkAmount = BigDecimal.ZERO;
        }

        if (InputUtils.textEquals(modeText, "")) {
            AppUtils.showMessage(this, getResources().getString(R.string.please_select_mode));
        } else if (checkAmount.compareTo(BigDecimal.ZERO) < 1) {
            amount.setError(getResources().getString(R.string.please_enter_amount));
            amount.requestFocus();
        } else {
            ans = true;
        }

        return ans;
    }

    /**
     * Replies with isError set are ignored here. Otherwise the reply is routed by currentRequest,
     * and parse failures in each branch are printed and leave the screen unchanged.
     */
    @Override
    public final void onResult(String result, boolean isError) {
        if (!isError) {
            if (currentRequest.compareTo(chargesRequest) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String responseCode = jsonObject.getString("status");

                    // Status "1" carries an object with amount and charges; status "2" carries a
                    // text reason; any other status changes nothing.
                    if (responseCode.equals("1")) {
                        JSONObject message = jsonObject.getJSONObject("message");

                        BigDecimal amountValue;
                        try {
                            // A missing or unparsable value is shown as 0.00 rather than aborting
                            // the quote.
                            amountValue = new BigDecimal(message.getString("amount"));
                        } catch (Exception e) {
                            amountValue = BigDecimal.ZERO;
                        }
                        // Rounded to two places half-up, so "1000.005" shows as 1000.01 and "12.5"
                        // as 12.50.
                        amountView.setText(amountValue.setScale(2, RoundingMode.HALF_UP).toPlainString());

                        BigDecimal chargesValue;
                        try {
                            chargesValue = new BigDecimal(message.getString("charges"));
                        } catch (Exception e) {
                            chargesValue = BigDecimal.ZERO;
                        }
                        chargesView.setText(chargesValue.setScale(2, RoundingMode.HALF_UP).toPlainString());

                        viewChargesButton.setVisibility(View.GONE);
                        chargesLayout.setVisibility(View.VISIBLE);
                        // With OTP required the user must first get an OTP, and only that reply
                        // reveals the Transfer button.
                        if (otpRequired) {
                            sendOtpButton.setVisibility(View.VISIBLE);
                        } else {
                            transferButton.setVisibility(View.VISIBLE);
                        }
                    } else if (responseCode.equals("2")) {
                        String message = jsonObject.getString("message");
                        AppUtils.showMessage(this, getResources().getString(R.string.failed_to_calculate_charges) + " " + message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (currentRequest.compareTo(transferRequest) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String responseCode = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    AppUtils.showMessage(this, message);

                    // The server message is shown for every status, but only success or pending
                    // opens the receipt.
                    if (responseCode.equals(ResponseCode.SUCCESS.toString()) || responseCode.equals(ResponseCode.PENDING.toString())) {
                        String referenceNumber = jsonObject.getString("rrn");
                        String requestID = jsonObject.getString("txn_id");

                        Intent intent = new Intent(INSTPayMoneyTransfer.this, DMTReceipt.class);
                        intent.putExtra("BeneficiaryCode", beneficiaryCode.getText().toString().trim());
                        intent.putExtra("BeneficiaryName", beneficiaryName.getText().toString().trim());
                        intent.putExtra("AccountNumber", accountNumber.getText().toString().trim());
                        intent.putExtra("Bank", beneficiary.getBank());
                        intent.putExtra("IFSCode", ifscCode.getText().toString().trim());
                        intent.putExtra("Mode", modeText.getText().toString().trim());
                        intent.putExtra("Amount", amount.getText().toString().trim());
                        intent.putExtra("ReferenceNumber", referenceNumber);
                        intent.putExtra("RequestID", requestID);
                        intent.putExtra("Message", message);
                        intent.putExtra("SuccessAmount", amount.getText().toString().trim());
                        // The receipt is given the whole amount as succeeded and 0 as failed, and
                        // the fee is taken from the displayed charges text.
                        intent.putExtra("FailedAmount", "0");
                        intent.putExtra("CCF", chargesView.getText().toString().trim());
                        intent.putExtra("Status", (responseCode.equals(ResponseCode.SUCCESS.toString()) ? getResources().getString(R.string.success) : getResources().getString(R.string.pending)));
                        startActivity(intent);

                        // The screen is closed after the receipt opens, so back navigation does
                        // not return to a completed transfer form.
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (currentRequest.compareTo(initRequest) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String otpResponse = jsonObject.getString("aeps_otp_auth");

                    if (otpResponse.equals("1")) {
                        otpRequired = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (currentRequest.compareTo(otpRequest) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String responseCode = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    AppUtils.showMessage(this, message);

                    // After the OTP is sent, the mode and amount are locked, so the transfer posts
                    // the same values the OTP was requested for.
                    if (responseCode.equals("1")) {
                        sendOtpButton.setVisibility(View.GONE);
                        transferButton.setVisibility(View.VISIBLE);
                        otpLayout.setVisibility(View.VISIBLE);
                        modeText.setEnabled(false);
                        amount.setEnabled(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends the mode as txn_mode and the amount as credit_amount, under different keys from the
     * charges request.
     */
    public void onSendOTPClick(View view) {
        if (validateModeAndAmount()) {
            HashMap<String, String> postData = new HashMap<>();
            postData.put("txn_mode", AppUtils.encode(getTransferMode().toString()));
            InputUtils.putText(amount, postData, "credit_amount");
            currentRequest = otpRequest;
            new ApiCall(INSTPayMoneyTransfer.this, INSTPayMoneyTransfer.this, ApiUrls.INST_PAY_SEND_OTP, postData, INSTPayMoneyTransfer.this, true).send();
        }
    }

    /**
     * Up in the action bar acts like the back button.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Checks every field in a fixed order and stops at the first failure; only a full pass opens
     * the Yes/No confirmation, and Yes then starts the PIN screen.
     */
    public void onTransferClick(View view) {
        Boolean ans = false;

        BigDecimal checkAmount;
        try {
            checkAmount = new BigDecimal(amount.getText().toString().trim());
        } catch (Exception e) {
            checkAmount = BigDecimal.ZERO;
        }

        // A missing fix is checked first, so no other error is reported until a location has been
        // stored.
        if (longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
            showLocationDialog();
        } else if (InputUtils.textEquals(beneficiaryCode, "")) {
            AppUtils.showMessage(this, getResources().getString(R.string.please_enter_beneficiary_code));
        } else if (InputUtils.textEquals(beneficiaryName, "")) {
            AppUtils.showMessage(this, getResources().getString(R.string.please_enter_beneficiary_name));
        } else if (InputUtils.textEquals(accountNumber, "")) {
            AppUtils.showMessage(this, getResources().getString(R.string.please_enter_account_number));
        } else if (InputUtils.textEquals(modeText, "")) {
            AppUtils.showMessage(this, getResources().getString(R.string.please_select_mode));
        } else if (getTransferMode().compareTo(3) == 0 && InputUtils.textEquals(upiId, "")) {
            upiId.setError(getResources().getString(R.string.please_enter_upi_id));
            upiId.requestFocus();
        } else if (checkAmount.compareTo(BigDecimal.ZERO) < 1) {
            amount.setError(getResources().getString(R.string.please_enter_amount));
            amount.requestFocus();
        } else if (otpRequired && InputUtils.textEquals(otp, "")) {
            otp.setError(getResources().getString(R.string.please_enter_otp));
            otp.requestFocus();
        } else if (InputUtils.textEquals(remark, "")) {
            remark.setError(getResources().getString(R.string.please_enter_remark));
            remark.requestFocus();
        } else {
            ans = true;
        }

        if (ans) {
            String title = getResources().getString(R.string.dmt);
            String message = getResources().getString(R.string.are_you_sure_you_want_to_transfer);

            String yesLabel = getResources().getString(R.string.yes);
            // Yes closes the dialog and opens the PIN screen under 9874; the transfer itself is
            // posted from onActivityResult once the PIN result comes back.
            RequestConfig yesCfg = new RequestConfig(
                    yesLabel,
                    R.drawable.ic_baseline_check_30,
                    new ConfirmDialog.DialogActionListener() {
                        @Override
                        public final void onAction(DialogHost d) {
                            ((ConfirmDialog) d).dismiss();
                            Intent intent = new Intent(INSTPayMoneyTransfer.this, EnterPIN.class);
                            intent.putExtra("isRecharge", true);
                            intent.putExtra("ServiceType", "INST_PAY_DMT");
                            startActivityForResult(intent, 9874);
                        }
                    }
            );

            String noLabel = getResources().getString(R.string.no);
            // No only closes the dialog, leaving the form and quote as they are.
            RequestConfig noCfg = new RequestConfig(
                    noLabel,
                    R.drawable.ic_baseline_close_24,
                    new CancelDialogAction()
            );

            // The false argument is passed into ConfirmDialog together with the two button
            // configs.
            ConfirmDialog dialog = new ConfirmDialog(this, title, message, false, yesCfg, noCfg);
            dialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the callback so that no fix is delivered to the activity after it is
        // destroyed.
        if (locationClient != null && locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        super.onDestroy();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == locationPermissionCode.intValue()) {
            // An empty result array, as when the request is interrupted, is treated the same as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestLocationUpdates();
            } else {
                // On denial the explanation dialog is shown, and its positive button runs
                // requestLocationPermission again.
                showLocationDialog();
            }
        }
    }

}
