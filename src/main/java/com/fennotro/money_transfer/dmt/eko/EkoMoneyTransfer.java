/*
 * Collects a money transfer to a saved recipient, shows its charges, and sends it only after
 * location, a confirm dialog and a PIN check have all succeeded. The form is filled from the
 * recipient in the starting intent. Picking a mode stores its id in tvOperatorID, and the amount
 * plus that id are posted to fetch charges, which then reveal the transfer button. Any later edit
 * of amount or mode hides the charges again, so they must be fetched afresh. A transfer runs
 * through a confirm dialog, then the EnterPIN screen, then onActivityResult, which posts it. Every
 * API reply arrives in onResult, which picks its branch from currentRequest, so that field must be
 * set before each send.
 */
package com.fennotro.money_transfer.dmt.eko;

import android.Manifest;
import android.app.Dialog;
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiResponseListener;
import app.core.ResponseCode;
import app.core.ViewUtils;
import app.request.RequestConfig;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.EnterPIN;
import com.fennotro.money_transfer.dmt.DMTReceipt;
import com.fennotro.money_transfer.dmt.eko.data.EkoRecipient;
import com.fennotro.shreerecharge.R;


import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import org.json.JSONArray;
import org.json.JSONObject;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import app.core.ApiCall;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.dialog.ConfirmDialog;
import app.util.DeviceUtils;
import app.util.InputUtils;


public class EkoMoneyTransfer extends AppCompatActivity implements ApiResponseListener {

    public TextInputEditText txtBeneficiaryCode, txtBeneficiaryName, txtAccountNumber, txtIFSCCode, txtAmount;
    public AutoCompleteTextView txtMode;
    public Button btnTransfer, btnViewCharges;
    public TextView tvOperatorID, tvAmount, tvCommissionWithGST, tvCCF, tvCharges, tvGST, tvCommissionWithoutGST, tvTDS,
            tvChargesGST, tvCommissionGST, tvCCFLabel;
    public LinearLayout chargesDetailsLayout;
    public RoundRectView chargesLayout;

    // Which API call the next response in onResult belongs to
    public Integer currentRequest = 0;
    /**
     * Request tags compared against currentRequest: 1 marks a transfer, 2 a charges lookup and 3
     * an operator list.
     */
    public Integer transferRequestCode = 1;
    public Integer chargesRequestCode = 2;
    public Integer operatorRequestCode = 3;

    /**
     * Recipient taken from the starting intent; its bank is copied into the receipt.
     */
    public EkoRecipient recipient;
    /**
     * Sender's mobile number from the starting intent, sent with each transfer.
     */
    public String mobileNumber;
    /**
     * Both zero means no fix has arrived yet; onTransferClick then blocks the transfer and asks
     * for location.
     */
    public Double longitude = 0.0, latitude = 0.0;
    /**
     * Kept so the subscription can be removed on restart, after the first fix and in onDestroy.
     */
    public FusedLocationProviderClient locationClient;
    public LocationCallback locationCallback;

    /**
     * Matched in onRequestPermissionsResult to recognise the answer to the fine location request.
     */
    public Integer permissionRequestCode = 101;
    /**
     * Asks for fine location if it is not yet granted, with the answer arriving in
     * onRequestPermissionsResult; if it is already granted, goes straight to the settings check
     * and updates.
     */
    public final void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, permissionRequestCode);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, permissionRequestCode);
            }
        } else {
            startLocationUpdates();
        }
    }

    /**
     * Checks that device location settings allow a high accuracy request and, if so, subscribes
     * for updates; the callback keeps only the first fix.
     */
    public final void startLocationUpdates() {
        // Drops any earlier subscription first, so repeated calls from the prompt or the
        // permission result never leave two callbacks receiving fixes.
        if (locationClient != null && locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        locationClient = new FusedLocationProviderClient(this);
        SettingsClient settingsClient = new SettingsClient(this);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Only the latest location in the delivered batch is used.
                Location location = locationResult.getLastLocation();
                // One fix is enough, stop further updates
                locationClient.removeLocationUpdates(this).addOnFailureListener(EkoMoneyTransfer.this, new DeviceUtils());
                // A null fix leaves the coordinates at their previous values, zero if none has
                // arrived, and tells the user.
                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else {
                    AppUtils.showMessage(EkoMoneyTransfer.this, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        LocationRequest locationRequest = new LocationRequest();
        // Asks for a fix every 10 seconds, accepting them as often as every 5 seconds.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        ArrayList<LocationRequest> locationRequests = new ArrayList<>();
        locationRequests.add(locationRequest);

        // The settings check decides whether updates start at once or a resolution dialog is
        // needed first.
        Task<LocationSettingsResponse> locationSettingsResponseTask =
                settingsClient.checkLocationSettings(new LocationSettingsRequest.Builder().addAllLocationRequests(locationRequests).build());
        locationSettingsResponseTask.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // The listener runs on the main thread, so updates are delivered on the main
                // looper.
                locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        });

        locationSettingsResponseTask.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                int statusCode = ((ApiException) e).getStatusCode();
                switch (statusCode) {
                    // The user can change the settings: a system dialog is shown, and its outcome
                    // returns to onActivityResult with request code 100.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException resolvable = (ResolvableApiException) e;
                            resolvable.startResolutionForResult(EkoMoneyTransfer.this, 100);
                        } catch (IntentSender.SendIntentException sendEx) {
                            AppUtils.showMessage(EkoMoneyTransfer.this, getResources().getString(R.string.unable_to_execute_request));
                        }
                        break;
                    // The settings cannot be fixed from a dialog, so only a message is shown and
                    // no updates start.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        String errorMessage = getResources().getString(R.string.gps_not_enabled);
                        AppUtils.showMessage(EkoMoneyTransfer.this, errorMessage);
                        break;
                }
            }
        });
    }

    /**
     * Prompt offering an enable action, which restarts the permission and settings flow, and a
     * cancel action that closes it.
     */
    public final void showLocationSettingsDialog() {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // Not cancelable by back or an outside touch, so the user must pick enable or cancel.
        alert.setCancelable(false);
        alert.setTitle(R.string.please_enable_location);
        alert.setMessage(R.string.location_is_required_for_this_transaction);
        // Enable restarts the whole flow from the permission check, not just the settings check.
        alert.setPositiveButton(R.string.enable_location, (dialogInterface, which) -> {
            requestLocationPermission();
        });
        alert.setNegativeButton(android.R.string.cancel, null);

        Dialog dialog = alert.create();
        // An exception from show is printed and swallowed, and the prompt is then simply not
        // shown.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onResult(String result, boolean isException) {
        if (!isException) {
            if (currentRequest.compareTo(chargesRequestCode) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // A charges reply is an object with a status and, on success, a message object
                    // holding amount and charges.
                    String status = jsonObject.getString("status");

                    if (status.equals(ResponseCode.SUCCESS.toString())) {
                        JSONObject message = jsonObject.getJSONObject("message");

                        String amount = message.getString("amount");
                        BigDecimal amountValue;
                        // A value that is not a number shows as zero. For example, "12.345" shows
                        // as "12.35" after HALF_UP rounding to two places, and "abc" shows as
                        // "0.00".
                        try {
                            amountValue = new BigDecimal(amount);
                        } catch (Exception e) {
                            amountValue = BigDecimal.ZERO;
                        }
                        tvAmount.setText(amountValue.setScale(2, RoundingMode.HALF_UP).toPlainString());

                        String charges = message.getString("charges");
                        BigDecimal chargesValue;
                        try {
                            chargesValue = new BigDecimal(charges);
                        } catch (Exception e) {
                            chargesValue = BigDecimal.ZERO;
                        }
                        // Charges fill the CCF view, whose label onCreate sets to charges; this
                        // text is later passed to the receipt.
                        tvCCF.setText(chargesValue.setScale(2, RoundingMode.HALF_UP).toPlainString());

                        // Success swaps the view charges button for the charges panel and the
                        // transfer button; clearChargeViews reverses this.
                        btnViewCharges.setVisibility(View.GONE);
                        chargesLayout.setVisibility(View.VISIBLE);
                        btnTransfer.setVisibility(View.VISIBLE);
                    } else if (status.equals(ResponseCode.FAILURE.toString())) {
                        String message = jsonObject.getString("message");
                        AppUtils.showMessage(this, getResources().getString(R.string.failed_to_calculate_charges) + " " + message);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (currentRequest.compareTo(transferRequestCode) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // A transfer reply must carry both status and message; if either is missing it
                    // throws, and nothing is shown.
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    // Only TRANSFER_SUCCESS opens the receipt; any other status just shows the
                    // server message.
                    if (status.equals(ResponseCode.TRANSFER_SUCCESS.toString())) {
                        AppUtils.showMessage(this, message);
                        // res holds the reference number and transaction id that identify the
                        // transfer on the receipt.
                        JSONObject res = jsonObject.getJSONObject("res");
                        String ackno = res.getString("ref_no");
                        String txnId = res.getString("txn_id");

                        Intent intent = new Intent(this, DMTReceipt.class);

                        // Receipt values are read from the trimmed form fields, and the full
                        // amount is reported as succeeded with zero failed.
                        intent.putExtra("BeneficiaryCode", txtBeneficiaryCode.getText().toString().trim());
                        intent.putExtra("BeneficiaryName", txtBeneficiaryName.getText().toString().trim());
                        intent.putExtra("AccountNumber", txtAccountNumber.getText().toString().trim());
                        intent.putExtra("Bank", recipient.getBank());
                        intent.putExtra("IFSCode", txtIFSCCode.getText().toString().trim());
                        intent.putExtra("Mode", txtMode.getText().toString().trim());
                        intent.putExtra("Amount", txtAmount.getText().toString().trim());
                        intent.putExtra("ReferenceNumber", ackno);
                        intent.putExtra("RequestID", txnId);
                        intent.putExtra("Message", message);
                        intent.putExtra("SuccessAmount", txtAmount.getText().toString().trim());
                        intent.putExtra("FailedAmount", "0");
                        intent.putExtra("CCF", tvCCF.getText().toString().trim());
                        intent.putExtra("Status", getResources().getString(R.string.success));

                        startActivity(intent);
                        // Finishing keeps back navigation from returning to the completed form.
                        finish();
                    } else {
                        AppUtils.showMessage(this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (currentRequest.compareTo(operatorRequestCode) == 0) {
                // A reply tagged with the operator code is read as an array of objects holding
                // operator_id and operator_name.
                ArrayList<OperatorItem> operatorsList = new ArrayList<>();

                try {
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        String operatorId = jsonObject.getString("operator_id");
                        String operatorName = jsonObject.getString("operator_name");

                        operatorsList.add(new OperatorItem(operatorId, operatorName));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ArrayAdapter<OperatorItem> arrayAdapter = new ArrayAdapter<>(
                        this,
                        R.layout.list_item_1,
                        R.id.txt,
                        operatorsList
                );
                // Replaces the whole mode list, including the default IMPS and NEFT entries set in
                // onCreate.
                txtMode.setAdapter(arrayAdapter);
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 9874 is the EnterPIN request started from the confirm dialog; the transfer is sent only
        // when the returned Status extra is true.
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            boolean isPINMatched = InputUtils.getBooleanExtra(data, "Status", false);
            if (isPINMatched) {
                HashMap<String, String> params = new HashMap<>();
                // Values are encoded through AppUtils.encode or putText; mode is the id held in
                // tvOperatorID, not the shown name.
                params.put("mobile_number", AppUtils.encode(mobileNumber));
                InputUtils.putText(txtAmount, params, "amount");
                params.put("mode", AppUtils.encode(tvOperatorID.getText().toString().trim()));
                // Location is sent as latitude, a space, then longitude; for example, 12.5 and
                // 77.25 give "12.5 77.25" before encoding.
                params.put("location", AppUtils.encode(latitude + " " + longitude));
                InputUtils.putText(txtBeneficiaryCode, params, "recipient_id");
                InputUtils.putText(txtBeneficiaryName, params, "banking_name");
                InputUtils.putText(txtAccountNumber, params, "account_number");
                InputUtils.putText(txtIFSCCode, params, "ifsc");

                // The tag is set before sending so that the reply lands in the transfer branch of
                // onResult.
                currentRequest = transferRequestCode;
                ApiCall apiRequest = new ApiCall(this, this, ApiUrls.DMT_TRANSFER, params, this, Boolean.TRUE);
                apiRequest.send();
            }
        } else if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                startLocationUpdates();
            } else if (resultCode == RESULT_CANCELED) {
                showLocationSettingsDialog();
            }
        }
    }

    /**
     * Button handler that validates the form and, if it is valid, asks for confirmation before the
     * PIN step.
     */
    public void onTransferClick(View view) {
        BigDecimal amount;

        try {
            // A blank or non-numeric amount becomes zero and then fails the amount check below.
            amount = new BigDecimal(txtAmount.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        Boolean isValid;
        // Checks run in order and stop at the first failure, so only one message is shown;
        // location is checked first.
        if (longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
            isValid = false;
            showLocationSettingsDialog();
        } else if (InputUtils.textEquals(txtBeneficiaryCode, "")) {
            isValid = false;
            AppUtils.showMessage(this, getResources().getString(R.string.please_enter_beneficiary_code));
        } else if (InputUtils.textEquals(txtBeneficiaryName, "")) {
            isValid = false;
            AppUtils.showMessage(this, getResources().getString(R.string.please_enter_beneficiary_name));
        } else if (InputUtils.textEquals(txtAccountNumber, "")) {
            isValid = false;
            AppUtils.showMessage(this, getResources().getString(R.string.please_enter_account_number));
        } else if (InputUtils.textEquals(txtMode, "") || InputUtils.textEquals(tvOperatorID, "")) {
            isValid = false;
            AppUtils.showMessage(this, getResources().getString(R.string.please_select_mode));
        } else if (amount.compareTo(BigDecimal.ZERO) < 1) {
            isValid = false;
            txtAmount.setError(getResources().getString(R.string.please_enter_amount));
            txtAmount.requestFocus();
        } else {
            isValid = true;
        }

        if (isValid) {
            String title = getResources().getString(R.string.dmt);
            String message = getResources().getString(R.string.are_you_sure_you_want_to_transfer);
            String positiveText = getResources().getString(R.string.yes);
            // Yes closes the dialog and opens EnterPIN, whose result comes back to
            // onActivityResult with code 9874.
            ConfirmDialog.DialogActionListener onConfirm = dialog -> {
                ((ConfirmDialog) dialog).dismiss();
                Intent pinIntent = new Intent(EkoMoneyTransfer.this, EnterPIN.class);
                pinIntent.putExtra("isRecharge", true);
                pinIntent.putExtra("ServiceType", "EKO_DMT");
                startActivityForResult(pinIntent, 9874);
            };
            RequestConfig requestConfig1 = new RequestConfig(positiveText, R.drawable.ic_baseline_check_30, onConfirm);

            String negativeText = getResources().getString(R.string.no);
            // No uses CancelListener, which only closes the dialog.
            ConfirmDialog.DialogActionListener listener1 = new CancelListener();
            RequestConfig requestConfig2 = new RequestConfig(negativeText, R.drawable.ic_baseline_close_24, listener1);

            ConfirmDialog dialog = new ConfirmDialog(this, title, message, false, requestConfig1, requestConfig2);
            dialog.show();
        }
    }


    /**
     * Button handler that checks only mode and amount, then posts them to the charges endpoint;
     * onResult fills the charges panel from the reply.
     */
    public void onViewChargesClick(View view) {
        BigDecimal amount;

        try {
            amount = new BigDecimal(txtAmount.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        Boolean isValid;
        if (InputUtils.textEquals(txtMode, "") || InputUtils.textEquals(tvOperatorID, "")) {
            isValid = false;
            AppUtils.showMessage(EkoMoneyTransfer.this, getResources().getString(R.string.please_select_mode));
        } else if (amount.compareTo(BigDecimal.ZERO) < 1) {
            isValid = false;
            txtAmount.setError(getResources().getString(R.string.please_enter_amount));
            txtAmount.requestFocus();
        } else {
            isValid = true;
        }

        if (isValid) {
            // The tag is set before sending so that onResult reads the reply as charges.
            currentRequest = chargesRequestCode;
            HashMap<String, String> params = new HashMap<>();
            InputUtils.putText(tvOperatorID, params, "mode");
            params.put("amount", AppUtils.encode(txtAmount.getText().toString().trim()));

            ApiCall apiRequest = new ApiCall(EkoMoneyTransfer.this, this, ApiUrls.DMT_CHARGES, params, this, Boolean.TRUE);
            apiRequest.send();
        }
    }

    /**
     * Resets the charge state: shows view charges, hides the panel and the transfer button, and
     * blanks every charge view, so a transfer needs fresh charges after any change.
     */
    public static void clearChargeViews(EkoMoneyTransfer activity) {
        activity.btnViewCharges.setVisibility(View.VISIBLE);
        activity.chargesLayout.setVisibility(View.GONE);
        activity.btnTransfer.setVisibility(View.GONE);

        activity.tvAmount.setText("");
        activity.tvCCF.setText("");
        activity.tvCharges.setText("");
        activity.tvGST.setText("");
        activity.tvCommissionWithoutGST.setText("");
        activity.tvCommissionWithGST.setText("");
        activity.tvTDS.setText("");
        activity.tvChargesGST.setText("");
        activity.tvCommissionGST.setText("");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eko_money_transfer);

        getSupportActionBar().setTitle(R.string.dmt);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        txtBeneficiaryCode = findViewById(R.id.txtBeneficiaryCode);
        txtBeneficiaryName = findViewById(R.id.txtBeneficiaryName);
        txtAccountNumber = findViewById(R.id.txtAccountNumber);
        txtIFSCCode = findViewById(R.id.txtIFSCCode);
        btnTransfer = findViewById(R.id.btnTransfer);
        txtAmount = findViewById(R.id.txtAmount);
        btnViewCharges = findViewById(R.id.btnViewCharges);
        chargesLayout = findViewById(R.id.chargesLayout);
        txtMode = findViewById(R.id.txtMode);
        tvOperatorID = findViewById(R.id.tvOperatorID);
        tvAmount = findViewById(R.id.tvAmount);
        tvCommissionWithGST = findViewById(R.id.tvCommissionWithGST);
        tvCCF = findViewById(R.id.tvCCF);
        tvCharges = findViewById(R.id.tvCharges);
        tvGST = findViewById(R.id.tvGST);
        tvCommissionWithoutGST = findViewById(R.id.tvCommissionWithoutGST);
        tvTDS = findViewById(R.id.tvTDS);
        tvChargesGST = findViewById(R.id.tvChargesGST);
        tvCommissionGST = findViewById(R.id.tvCommissionGST);
        tvCCFLabel = findViewById(R.id.tvCCFLabel);
        chargesDetailsLayout = findViewById(R.id.chargesDetailsLayout);

        Intent intent = getIntent();
        // Extras are applied only when both are present; otherwise recipient and mobileNumber stay
        // null and the fields stay empty.
        if (intent.hasExtra("Beneficiary") && intent.hasExtra("MobileNumber")) {
            recipient = (EkoRecipient) intent.getSerializableExtra("Beneficiary");
            txtBeneficiaryCode.setText(recipient.getRecipient_id());
            txtBeneficiaryName.setText(recipient.getRecipient_name());
            txtAccountNumber.setText(recipient.getAccount());
            txtIFSCCode.setText(recipient.getIfsc());

            mobileNumber = intent.getStringExtra("MobileNumber");
        }
        // Only the single charges row is used, and the detailed breakdown layout is hidden.
        tvCCFLabel.setText(R.string.charges);
        chargesDetailsLayout.setVisibility(View.GONE);

        ArrayList<OperatorItem> operatorsList = new ArrayList<>();

        // Default modes: the id ("1" for IMPS, "2" for NEFT) goes to the server, and the name is
        // what the user sees.
        operatorsList.add(new OperatorItem("1", getResources().getString(R.string.imps)));
        operatorsList.add(new OperatorItem("2", getResources().getString(R.string.neft)));

        ArrayAdapter<OperatorItem> arrayAdapter = new ArrayAdapter<>(
                this,
                R.layout.list_item_1,
                R.id.txt,
                operatorsList
        );
        txtMode.setAdapter(arrayAdapter);

        // Any edit to the amount invalidates the charges on screen.
        txtAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                clearChargeViews(EkoMoneyTransfer.this);
            }
        });

        // Opens the list on a tap, not only while typing.
        txtMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtMode.showDropDown();
            }
        });

        ViewUtils.applyClickEffect(btnTransfer, btnViewCharges);

        txtMode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Looks the item up in the current adapter, which an operator list reply may have
                // replaced.
                OperatorItem operatorItem = (OperatorItem) txtMode.getAdapter().getItem(i);
                tvOperatorID.setText(operatorItem.operatorId);
                clearChargeViews(EkoMoneyTransfer.this);
            }
        });
        // Starts the location flow as soon as the screen is created, so a fix can arrive while the
        // form is being filled.
        requestLocationPermission();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates();
            } else {
                showLocationSettingsDialog();
            }
        }
    }

    /**
     * Mode entry pairing the id sent to the server with the displayed name; toString returns the
     * name because ArrayAdapter shows each item's toString.
     */
    public final class OperatorItem {
        public String operatorId;
        public String operatorName;

        public OperatorItem(String operatorId, String operatorName) {
            this.operatorId = operatorId;
            this.operatorName = operatorName;
        }

        @Override
        public final String toString() {
            return operatorName;
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up acts as back and closes this screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onDestroy() {
        // Removes the update subscription so the callback no longer fires for a destroyed
        // activity.
        if (locationClient != null && locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        super.onDestroy();
    }
}
