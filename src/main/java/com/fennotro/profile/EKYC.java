/*
 * Drives a two-step identity check: it fills the form from AppUtils.currentUser and gathers one
 * location fix. It then sends the details to a verify endpoint and, once a code is issued, sends a
 * six-digit OTP to a second endpoint. Before each server call a plain GET fetches the device's IP
 * address, and the server call is built inside that reply, so a failed IP fetch stops the step
 * with a message. Both server calls report through onResult, and the request field, set just
 * before each send, tells onResult which reply it is parsing. Location moves through a permission
 * check, a settings check and a single fix, and the permission result and settings dialog both
 * lead back into that chain.
 */
package com.fennotro.profile;

import android.Manifest;
import app.profile.listeners.TreeSetCallbacks;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.AppUtils;
import app.core.OrderCode;
import app.core.RefreshListener;
import app.core.ResultCodes;
import app.core.SessionHelper;
import app.core.ViewUtils;
import app.profile.listeners.EkycFinishListener;
import app.profile.listeners.EkycOpenProfileListener;
import app.request.RequestConfig;
import app.payment.response.ServerResponseHandler;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.mukesh.OtpView;
import com.fennotro.shreerecharge.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import app.core.ApiUrls;
import app.dialog.ConfirmDialog;
import app.util.DeviceUtils;
import app.util.InputUtils;
import app.util.NoOpTaskListener;

public class EKYC extends AppCompatActivity implements RefreshListener, ApiResponseListener {

    public LinearLayout otp_layout;
    public Button btnVerify, btnVerifyOTP;
    public TextInputEditText txtAadharNumber, txtPANNumber, txtEmailID, txtMobileNumber;
    public OtpView otp_view;
    public TextView tveKYCVerified;

    /**
     * Both start empty and are filled only by a successful verify reply; onVerifyOTPClick sends
     * whatever they hold, so an OTP sent before that carries empty strings.
     */
    public String otpReferenceId = "", hash = "";
    /**
     * Stay at 0.0 until the first location fix lands; a verify sent before then reports "0.0000"
     * for both.
     */
    public Double latitude = 0.0;
    public Double longitude = 0.0;

    public FusedLocationProviderClient fusedLocationClient;
    public LocationCallback callback;
    /**
     * GPS_REQUEST is matched in onActivityResult for the settings-resolution dialog;
     * PERMISSIONS_REQUEST_LOCATION is matched in onRequestPermissionsResult.
     */
    private static final int GPS_REQUEST = 1;
    private static final int PERMISSIONS_REQUEST_LOCATION = 12;

    /**
     * Holds verify (1) or verifyOTP (2) for the last call sent; while it is still 0, neither
     * branch of onResult matches and a reply is ignored.
     */
    public Integer request = 0;
    public final Integer verify = 1, verifyOTP = 2;

    /**
     * If any of Aadhaar, PAN, email or mobile on the current user is an empty string, a confirm
     * dialog asks for a profile update, and both of its buttons get listeners built with this
     * activity. Otherwise the four fields are filled, and a stored eKYC status equal to
     * ORDER_TWO's string replaces the verify button with the verified label. The four getters must
     * not return null, since equals is called on each result.
     */
    @Override
    public final void onRefresh() {
        if (AppUtils.currentUser.getAdhar_no().equals("") || AppUtils.currentUser.getPan_no().equals("") ||
                AppUtils.currentUser.getEmail().equals("") || AppUtils.currentUser.getMobile().equals("")) {
            String title = getResources().getString(R.string.update_profile);
            String btnOkText = getResources().getString(R.string.update_profile);
            EkycOpenProfileListener positiveClick = new EkycOpenProfileListener(this);

            RequestConfig okConfig = new RequestConfig(btnOkText, R.drawable.ic_baseline_check_30, positiveClick);

            String btnNoText = getResources().getString(R.string.cancel);
            EkycFinishListener negativeClick = new EkycFinishListener(this);

            RequestConfig noConfig = new RequestConfig(btnNoText, R.drawable.ic_baseline_close_24, negativeClick);

            ConfirmDialog cd = new ConfirmDialog(this, title,
                    "Please update for profile first before proceeding with eKYC verification.", false,
                    okConfig, noConfig);
            cd.show();
        } else {
            txtAadharNumber.setText(AppUtils.currentUser.getAdhar_no());
            txtPANNumber.setText(AppUtils.currentUser.getPan_no());
            txtEmailID.setText(AppUtils.currentUser.getEmail());
            txtMobileNumber.setText(AppUtils.currentUser.getMobile());
            if (AppUtils.currentUser.getEkyc_status().equals(OrderCode.ORDER_TWO.toString())) {
                btnVerify.setVisibility(View.GONE);
                tveKYCVerified.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only ACCESS_FINE_LOCATION is checked; if it is already granted, updates start at once,
     * otherwise the system prompt appears and its answer continues in onRequestPermissionsResult.
     */
    public final void checkLocationPermission() {
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_LOCATION);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_LOCATION);
            }
        } else {
            requestLocationUpdates();
        }
    }

    /**
     * Each call builds a new client and callback, asks the settings client whether a high-accuracy
     * request can be met, and registers for updates only on success. Because both fields are
     * overwritten, onDestroy can remove only the latest registration.
     */
    @SuppressLint("MissingPermission")
    public final void requestLocationUpdates() {
        fusedLocationClient = new FusedLocationProviderClient(this);
        SettingsClient client = new SettingsClient(this);

        callback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Location location = locationResult.getLastLocation();

                // Removing the registration on the first result makes this a one-shot fix; calling
                // requestLocationUpdates again is the only way to get a newer one.
                fusedLocationClient.removeLocationUpdates(callback).addOnCompleteListener(EKYC.this, new TreeSetCallbacks())
                        .addOnSuccessListener(EKYC.this, new NoOpTaskListener())
                        .addOnFailureListener(EKYC.this, new DeviceUtils());

                // A null location keeps the earlier latitude and longitude and only shows a
                // message.
                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else {
                    Integer messageType = ResultCodes.ERROR;
                    AppUtils.showMessage(EKYC.this, getResources().getString(R.string.unable_to_fetch_location));
                }

            }
        };

        // Asks for updates every 10 s, accepting them as often as every 5 s, at high accuracy;
        // only the first result is kept, because the callback unregisters itself.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        ArrayList<LocationRequest> locationRequests = new ArrayList<>();
        locationRequests.add(locationRequest);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addAllLocationRequests(locationRequests);

        // Checks weather location settings are satisfied
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        task.addOnSuccessListener(this, new OnSuccessListener() {
            @Override
            public void onSuccess(Object o) {
                // This listener is tied to the activity, so it runs on the main thread, and
                // Looper.myLooper() delivers the location results there.
                fusedLocationClient.requestLocationUpdates(locationRequest, callback, Looper.myLooper());
            }
        });

        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // The status code picks the reaction: RESOLUTION_REQUIRED opens the system dialog,
                // whose answer returns to onActivityResult under GPS_REQUEST, and
                // SETTINGS_CHANGE_UNAVAILABLE only shows a message. Any other code does nothing,
                // so no location is requested.
                int statusCode = ((ApiException) e).getStatusCode();
                switch (statusCode) {
                    case CommonStatusCodes.RESOLUTION_REQUIRED:
                        //location is not enabled, so show the user a dialog to enable it
                        try {
                            ResolvableApiException rae = (ResolvableApiException) e;
                            rae.startResolutionForResult(EKYC.this, GPS_REQUEST);
                        } catch (IntentSender.SendIntentException sie) {
                            Integer messageType = ResultCodes.ERROR;
                            AppUtils.showMessage(EKYC.this, getResources().getString(R.string.unable_to_execute_request));
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Integer messageType = ResultCodes.ERROR;
                        AppUtils.showMessage(EKYC.this, getResources().getString(R.string.gps_not_enabled));
                        break;
                }
            }
        });
    }

    /**
     * Not cancelable with back or an outside tap. Its enable button restarts the permission check,
     * so it returns until location is both permitted and enabled; its cancel button closes it.
     */
    public final void showLocationDisabledDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(EKYC.this);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(R.string.please_enable_location)
                .setMessage(R.string.location_is_required_for_login_into_app)
                .setPositiveButton(R.string.enable_location, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Restarts from the permission step, not the settings step, because this
                        // dialog is reached both from a denied permission and from a refused
                        // settings change.
                        checkLocationPermission();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
        Dialog alertDialog = alertDialogBuilder.create();
        // Any exception from show is printed and dropped, so the dialog simply does not appear.
        try {
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both replies are JSON with string fields status and message, and status "1" means success. A
     * network error is ignored without a message, and bad JSON or a missing key only reaches the
     * printed catch.
     */
    @Override
    public final void onResult(String response, boolean isNetworkError) {
        if (!isNetworkError) {
            if (request.compareTo(verify) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    if (status.equals("1")) {
                        Integer messageType = ResultCodes.SUCCESS;
                        AppUtils.showMessage(EKYC.this, message);
                        // On success, data supplies otpReferenceID and hash for the OTP step;
                        // verify is hidden and the OTP area shown, so the next action can only be
                        // OTP entry.
                        JSONObject data = jsonObject.getJSONObject("data");
                        otpReferenceId = data.getString("otpReferenceID");
                        hash = data.getString("hash");

                        btnVerify.setVisibility(View.GONE);
                        otp_layout.setVisibility(View.VISIBLE);
                    } else {
                        Integer messageType = ResultCodes.ERROR;
                        AppUtils.showMessage(EKYC.this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (request.compareTo(verifyOTP) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    if (status.equals("1")) {
                        Integer messageType = ResultCodes.SUCCESS;
                        AppUtils.showMessage(EKYC.this, message);
                        // A successful OTP reply closes the screen after showing the server's
                        // message.
                        finish();
                    } else {
                        Integer messageType = ResultCodes.ERROR;
                        AppUtils.showMessage(EKYC.this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ekyc);

        getSupportActionBar().setTitle(R.string.ekyc);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        txtAadharNumber = findViewById(R.id.txtAadharNumber);
        txtPANNumber = findViewById(R.id.txtPANNumber);
        txtEmailID = findViewById(R.id.txtEmailID);
        txtMobileNumber = findViewById(R.id.txtMobileNumber);
        btnVerify = findViewById(R.id.btnVerify);
        otp_layout = findViewById(R.id.otp_layout);
        otp_view = findViewById(R.id.otp_view);
        btnVerifyOTP = findViewById(R.id.btnVerifyOTP);
        tveKYCVerified = findViewById(R.id.tveKYCVerified);

        // The OTP area and verified label start hidden; onResult and onRefresh decide later when
        // each appears.
        otp_layout.setVisibility(View.GONE);
        tveKYCVerified.setVisibility(View.GONE);

        ViewUtils.applyClickEffect(btnVerify, btnVerifyOTP);

        ServerResponseHandler controller = new ServerResponseHandler(EKYC.this, EKYC.this, EKYC.this, true, 4);
        controller.execute();

        // Location is requested on every creation, so a fix can be ready by the time Verify is
        // tapped.
        checkLocationPermission();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up behaves like back, which finishes this activity.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onDestroy() {
        // Removes only the last registered callback, which may already have removed itself after
        // its first result.
        if (fusedLocationClient != null && callback != null) {
            fusedLocationClient.removeLocationUpdates(callback);
        }
        super.onDestroy();
    }

    /**
     * The IP lookup's reply starts the eKYC call, so the server always gets an ip value with it.
     * Mobile, PAN, email and Aadhaar come from the fields through InputUtils.putText; the
     * coordinates and IP are passed through AppUtils.encode.
     */
    public void onVerifyClick(View v) {
        RequestQueue queue = SessionHelper.getInstance(getApplicationContext()).getRequestQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "https://checkip.amazonaws.com", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Four fixed fraction digits: latitude 12.3456789 becomes "12.3457" and 0.0
                // becomes "0.0000". DecimalFormat follows the default locale, so the decimal
                // separator can differ from a dot.
                DecimalFormat f = new DecimalFormat();
                f.setMinimumFractionDigits(4);
                f.setMaximumFractionDigits(4);

                HashMap<String, String> params = new HashMap<>();
                InputUtils.putText(txtMobileNumber, params, "mobile");
                InputUtils.putText(txtPANNumber, params, "pan");
                InputUtils.putText(txtEmailID, params, "email");
                InputUtils.putText(txtAadharNumber, params, "aadhaar");
                params.put("latitude", AppUtils.encode(f.format(latitude)));
                params.put("longitude", AppUtils.encode(f.format(longitude)));
                params.put("ip", AppUtils.encode(response.trim()));
                // Must be set before send, so that onResult parses the reply as a verify reply.
                request = verify;
                ApiCall apiCall = new ApiCall(EKYC.this, EKYC.this, ApiUrls.ekycVerify, params, EKYC.this, true);
                apiCall.send();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Integer messageType = ResultCodes.ERROR;
                AppUtils.showMessage(EKYC.this, "Error fetching IP Address.");
            }
        });

        // 60-second timeout, zero retries and a backoff multiplier of 1, so a stalled IP lookup
        // fails once after a minute and shows the error.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000,
                0,
                1f));
// Add the request to the RequestQueue.
        queue.add(stringRequest);
    }

    public void onVerifyOTPClick(View v) {
        // The OTP must be exactly 6 characters; any other length shows a message and sends
        // nothing.
        if (InputUtils.getTextLength(otp_view) == 6) {
            RequestQueue queue = SessionHelper.getInstance(getApplicationContext()).getRequestQueue();

            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    "https://checkip.amazonaws.com", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    HashMap<String, String> params = new HashMap<>();
                    // Sends back the reference and hash stored by the earlier verify reply
                    // together with the entered code.
                    params.put("otpReferenceID", AppUtils.encode(otpReferenceId));
                    params.put("hash", AppUtils.encode(hash));
                    params.put("otp", AppUtils.encode(otp_view.getText().toString().trim()));
                    params.put("ip", AppUtils.encode(response.trim()));
                    // Set before send so that onResult routes the reply to the OTP branch.
                    request = verifyOTP;
                    ApiCall apiCall = new ApiCall(EKYC.this, EKYC.this, ApiUrls.ekycVerifyOtp, params, EKYC.this, true);
                    apiCall.send();
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Integer messageType = ResultCodes.ERROR;
                    AppUtils.showMessage(EKYC.this, "Error fetching IP Address.");
                }
            });

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000,
                    0,
                    1f));
// Add the request to the RequestQueue.
            queue.add(stringRequest);
        } else {
            Integer messageType = ResultCodes.ERROR;
            AppUtils.showMessage(EKYC.this, getResources().getString(R.string.please_enter_valid_otp));
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the settings-resolution result is handled: OK registers for updates now that
        // settings allow it, and cancel shows the dialog that loops back to the permission check.
        // Other codes do nothing.
        switch (requestCode) {
            case GPS_REQUEST:
                switch (resultCode) {
                    case RESULT_OK:
                        requestLocationUpdates();
                        break;
                    case RESULT_CANCELED:
                        showLocationDisabledDialog();
                        break;
                }
                break;
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSIONS_REQUEST_LOCATION: {
                // An empty grantResults, as when the prompt is interrupted, counts as a denial and
                // shows the enable-location dialog.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestLocationUpdates();
                } else {
                    showLocationDisabledDialog();
                }
                break;
            }
        }
    }
}
