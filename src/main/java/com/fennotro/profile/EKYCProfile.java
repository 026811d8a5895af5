/*
 * Runs a profile screen that fills a three-tab form from AppUtils.currentUser, lets the user
 * capture or pick document images and a photo, and walks a five-step KYC flow before submitting
 * everything in one upload request. onRefresh fills the form and starts background downloads of
 * stored images, while onNextClick and onPreviousClick move between steps by reading the page
 * number that updateStepIndicator writes into pageNumberView. Image capture is routed through
 * uploadType: an upload handler sets it, the camera or gallery result goes to the cropper, and the
 * crop result uses it to decide which ImageView gets the bitmap. Server replies arrive in
 * onResult, which dispatches on requestType, and the pincode lookup sets that field just before
 * sending. A one-shot location fix fills latitude and longitude, and validateInputs refuses
 * submission while both are still 0.0.
 */
package com.fennotro.profile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.profile.listeners.DismissDialogClickListener;
import app.profile.listeners.DismissEkycDialogClickListener;
import app.profile.listeners.EkycDateSetListener;
import app.profile.listeners.EkycSubmitClickListener;
import app.profile.listeners.OtpVerifyClickListener;

import app.payment.response.ServerResponseHandler;



import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.OrderCode;
import app.core.RefreshListener;
import app.core.ResponseCode;
import app.core.SessionHelper;
import app.core.ViewUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.mukesh.OtpView;
import com.fennotro.shreerecharge.R;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.InputUtils;

public class EKYCProfile extends AppCompatActivity implements RefreshListener, ApiResponseListener {

    /**
     * Holds the text of one of the upload_* string resources, or empty. The camera screen choice,
     * the crop aspect ratio and the ImageView that receives the cropped bitmap are all chosen by
     * comparing against it, and the crop branch of onActivityResult resets it to empty.
     */
    public String uploadType = "";
    /**
     * onRefresh sets all four to true together when the KYC status string equals
     * OrderCode.ORDER_TWO, at the same moment the matching number fields, placeholders and images
     * are disabled.
     */
    public Boolean aadhaarLocked = false, panLocked = false, photoLocked = false, aadhaarBackLocked = false;
    public TextInputEditText firstNameField, lastNameField, addressField, birthDateField, userTypeField, pinCodeField, cityField,
            districtField, stateField, countryField, emailField, mobileField, aadharField, panField, businessNameField,
            gstField, talukaField;
    public Button updateButton, previousButton, nextButton;
    public ImageView aadhaarFrontImage, panImage, photoImage, aadhaarBackImage, stepIcon1,
            stepIcon2, stepIcon3, stepIcon4, stepIcon5;
    public TextInputLayout emailLayout;
    public TabHost tabHost;
    /**
     * pinCodeWatchEnabled starts false so the pincode watcher stays idle until onRefresh has
     * written the stored pincode; isKycView records the launch intent's is_kyc_view extra.
     */
    public Boolean pinCodeWatchEnabled = false, isKycView = false;
    /**
     * Picks which branch of onResult handles the next reply by comparison with the three constants
     * below; the starting value 0 matches none of them, so a reply arriving before any request
     * type is set is ignored.
     */
    public Integer requestType = 0;
    public final Integer pincodeRequestType = 1, otpSendRequestType = 2, otpVerifyRequestType = 3;
    public LinearLayout aadhaarFrontLayout, panLayout, photoLayout, stepLayout1, stepLayout2, stepLayout3, stepLayout4, stepLayout5, aadhaarBackLayout;
    public TextView ekycVerifiedView, pageNumberView, stepLabel1, stepLabel2, stepLabel3, stepLabel4, stepLabel5;
    public View divider1, divider2, divider3, divider4;
    /**
     * Both at exactly 0.0 is read by validateInputs as "no fix yet"; the location callback
     * overwrites them with the first fix it receives.
     */
    public Double longitude = 0.0, latitude = 0.0;
    /**
     * Kept as fields so the callback itself and onDestroy can remove this same callback from this
     * same client.
     */
    public FusedLocationProviderClient locationClient;
    public LocationCallback locationCallback;
    /**
     * The OTP entry dialog built in onResult; the verify branch dismisses it through this field
     * once the server accepts the OTP.
     */
    public AlertDialog otpDialog = null;

    public static final int defaultCode = 0;

    /**
     * Shows a small remove/change menu over the current Aadhaar front image. Remove clears the
     * drawable and brings back the upload placeholder, which also makes onNextClick's step-3 check
     * fail until a new image is set, because that check tests getDrawable() for null. Change
     * closes the menu and simulates a tap on the placeholder layout, reusing whatever click
     * handler that layout has.
     */
    public void onAadhaarImageClick(View view) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        View alertLayout = LayoutInflater.from(this).inflate(R.layout.remove_photo_menu, null);
        TextView tvRemoveImage = alertLayout.findViewById(R.id.tvRemoveImage);
        TextView tvChangeImage = alertLayout.findViewById(R.id.tvChangeImage);

        alertDialog.setView(alertLayout);
        AlertDialog alert = alertDialog.create();
        // A transparent window background (colour 0) so only the inflated menu layout's own shape
        // is drawn.
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        alert.show();

        tvRemoveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                aadhaarFrontImage.setImageDrawable(null);
                aadhaarFrontLayout.setVisibility(View.VISIBLE);
            }
        });

        tvChangeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                aadhaarFrontLayout.performClick();
            }
        });
        ViewUtils.applyClickEffect(tvRemoveImage, tvChangeImage);
    }

    /**
     * Records the upload target before showing the menu, because the camera screen choice and the
     * later crop result both read uploadType.
     */
    public void onAadhaarUploadClick(View view) {
        uploadType = getResources().getString(R.string.upload_aadhar);
        showPhotoPickerMenu();
    }

    /**
     * Builds three tabs, binds every view, sets input filters, wires the birth date picker and the
     * pincode lookup, shows step 1 and starts the location request. Form values are not written
     * here; that happens in onRefresh.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_ekyc);

        getSupportActionBar().setTitle(R.string.profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        tabHost = findViewById(R.id.tabHost);
        tabHost.setup();

        // Tab order matters: index 0 is personal, 1 address and 2 KYC, and validateInputs and
        // onRefresh switch tabs by these indexes.
        TabHost.TabSpec tab = tabHost.newTabSpec(getResources().getString(R.string.personal));
        tab.setContent(R.id.tab1);
        tab.setIndicator(getResources().getString(R.string.personal));
        tabHost.addTab(tab);

        tab = tabHost.newTabSpec(getResources().getString(R.string.address));
        tab.setContent(R.id.tab2);
        tab.setIndicator(getResources().getString(R.string.address));
        tabHost.addTab(tab);

        tab = tabHost.newTabSpec(getResources().getString(R.string.kyc));
        tab.setContent(R.id.tab3);
        tab.setIndicator(getResources().getString(R.string.kyc));
        tabHost.addTab(tab);

        userTypeField = findViewById(R.id.txtUserType);
        firstNameField = findViewById(R.id.txtFirstName);
        lastNameField = findViewById(R.id.txtLastName);
        addressField = findViewById(R.id.txtAddress);
        birthDateField = findViewById(R.id.txtBirthDate);
        pinCodeField = findViewById(R.id.txtPinCode);
        cityField = findViewById(R.id.txtCity);
        districtField = findViewById(R.id.txtDistrict);
        stateField = findViewById(R.id.txtState);
        countryField = findViewById(R.id.txtCountry);
        emailField = findViewById(R.id.txtEmailID);
        mobileField = findViewById(R.id.txtMobileNumber);
        updateButton = findViewById(R.id.btnUpdate);
        aadharField = findViewById(R.id.txtAadharNumber);
        panField = findViewById(R.id.txtPANNumber);
        aadhaarFrontImage = findViewById(R.id.ivUploadAadhar);
        panImage = findViewById(R.id.ivUploadPAN);
        photoImage = findViewById(R.id.ivUploadPhoto);
        aadhaarBackImage = findViewById(R.id.ivUploadAadharBack);
        emailLayout = findViewById(R.id.txtIpEmail);
        talukaField = findViewById(R.id.txtTaluka);
        businessNameField = findViewById(R.id.txtBusinessName);
        gstField = findViewById(R.id.txtGSTNumber);
        ekycVerifiedView = findViewById(R.id.tveKYCVerified);
        pageNumberView = findViewById(R.id.tvPageNumber);
        stepIcon1 = findViewById(R.id.imageView1);
        stepIcon2 = findViewById(R.id.imageView2);
        stepIcon3 = findViewById(R.id.imageView3);
        stepIcon4 = findViewById(R.id.imageView4);
        stepIcon5 = findViewById(R.id.imageView5);
        divider1 = findViewById(R.id.view1);
        divider2 = findViewById(R.id.view2);
        divider3 = findViewById(R.id.view3);
        divider4 = findViewById(R.id.view4);
        stepLabel1 = findViewById(R.id.textView1);
        stepLabel2 = findViewById(R.id.textView2);
        stepLabel3 = findViewById(R.id.textView3);
        stepLabel4 = findViewById(R.id.textView4);
        stepLabel5 = findViewById(R.id.textView5);
        stepLayout1 = findViewById(R.id.layout1);
        stepLayout2 = findViewById(R.id.layout2);
        stepLayout3 = findViewById(R.id.layout3);
        stepLayout4 = findViewById(R.id.layout4);
        stepLayout5 = findViewById(R.id.layout5);
        previousButton = findViewById(R.id.btnPrevious);
        nextButton = findViewById(R.id.btnNext);
        aadhaarFrontLayout = findViewById(R.id.aadhaar_layout);
        panLayout = findViewById(R.id.pan_layout);
        photoLayout = findViewById(R.id.photo_layout);
        aadhaarBackLayout = findViewById(R.id.aadhaar_layout_back);

        ekycVerifiedView.setVisibility(View.GONE);

        // PAN input is capped at 10 characters and GST at 15, the exact length validateInputs
        // requires for a non-empty GST; AllCaps upper-cases text as it is typed.
        panField.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(10)});
        gstField.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(15)});
        businessNameField.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        firstNameField.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        lastNameField.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        addressField.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        cityField.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        talukaField.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        districtField.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        stateField.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        // Hands this activity to ServerResponseHandler as its context and listeners; the form
        // itself is filled by onRefresh, the RefreshListener method implemented below.
        new ServerResponseHandler(this, this, this,
                true, 4).execute();

        birthDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the picker on today's date, or on the date already in the field when it is
                // not empty. Example: "05/03/1990" parses to year 1990, month 2 (Calendar months
                // start at 0) and day 5.
                Calendar calendar = Calendar.getInstance();

                if (!InputUtils.textEquals(birthDateField, "")) {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    Date date;
                    try {
                        // SimpleDateFormat is lenient by default, so text such as "32/01/1990"
                        // parses as 1 February instead of failing; only text that cannot be parsed
                        // at all goes to handleParseError.
                        date = sdf.parse(birthDateField.getText().toString().trim());
                    } catch (ParseException e) {
                        date = InputUtils.handleParseError(e);
                    }

                    calendar.setTime(date);
                }

                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                // The chosen date is handed back through EkycDateSetListener, which is given this
                // activity.
                EkycDateSetListener mDateListener = new EkycDateSetListener(EKYCProfile.this);

                DatePickerDialog dateDialog = new DatePickerDialog(EKYCProfile.this, mDateListener, year, month, day);
                InputUtils.configureDatePicker(dateDialog.getDatePicker(), dateDialog);
            }
        });

        pinCodeField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The flag keeps the watcher quiet until onRefresh has set the stored pincode, so
                // loading the form the first time does not itself start a lookup.
                if(pinCodeWatchEnabled) {
                    // Fires only at exactly six characters: typing "41100" does nothing, the sixth
                    // digit in "411001" sends the request, and deleting back to five sends nothing
                    // more. Every edit that leaves six characters sends a new request.
                    if (InputUtils.getTextLength(pinCodeField) == 6) {
                        HashMap<String, String> params = new HashMap<String, String>();
                        InputUtils.putText(pinCodeField, params, "pincode");

                        // Set before sending so that onResult routes the reply to the pincode
                        // branch.
                        requestType = pincodeRequestType;
                        ApiCall call = new ApiCall(EKYCProfile.this, EKYCProfile.this, ApiUrls.PINCODE,
                                params, EKYCProfile.this, true);
                        call.send();
                    }
                }
            }
        });

        ViewUtils.applyClickEffect(birthDateField,
                updateButton, aadhaarFrontImage, panImage, photoImage, aadhaarBackImage);

        // Starts on step 1; pageNumberView now reads "1", which is what onNextClick and
        // onPreviousClick parse.
        updateStepIndicator(1);
        // Location is requested at startup so that a fix can be ready by the time validateInputs
        // checks for one.
        requestLocationPermission();
    }

    /**
     * The toolbar up arrow behaves like the back key.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onDestroy() {
        // Removes the callback only when startLocationUpdates has run; both fields stay null if
        // location permission was refused, so nothing is removed then.
        if (locationClient != null && locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        super.onDestroy();
    }

    /**
     * Copies the current user's data into the form, locks KYC data once it is verified, starts
     * downloads of stored document images and picks the starting tab from the launch intent.
     */
    @Override
    public final void onRefresh() {

        // The user type arrives as a string; a value that does not parse leaves 0, which matches
        // no case and leaves the role field empty. Example: "5" gives the retailer label.
        Integer type = 0;
        try {
            type = Integer.parseInt(AppUtils.currentUser.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        String role = "";
        switch (type) {
            case 1:
                role = getResources().getString(R.string.master_admin);
                break;
            case 2:
                role = getResources().getString(R.string.white_label);
                break;
            case 3:
                role = getResources().getString(R.string.master_distributor);
                break;
            case 4:
                role = getResources().getString(R.string.distributor);
                break;
            case 5:
                role = getResources().getString(R.string.retailer);
                break;
            case 6:
                role = getResources().getString(R.string.customer);
                break;
            case 7:
                role = getResources().getString(R.string.api_user);
                break;
        }

        userTypeField.setText(role);
        firstNameField.setText(AppUtils.currentUser.getFname());
        lastNameField.setText(AppUtils.currentUser.getLname());
        addressField.setText(AppUtils.currentUser.getAddress());
        birthDateField.setText(AppUtils.currentUser.getDob());
        pinCodeField.setText(AppUtils.currentUser.getPincode());

        cityField.setText(AppUtils.currentUser.getCity());
        districtField.setText(AppUtils.currentUser.getDist());
        stateField.setText(AppUtils.currentUser.getState());
        // Country is written as the fixed text "India", not read from the user record.
        countryField.setText("India");
        emailField.setText(AppUtils.currentUser.getEmail());
        mobileField.setText(AppUtils.currentUser.getMobile());
        aadharField.setText(AppUtils.currentUser.getAdhar_no());
        panField.setText(AppUtils.currentUser.getPan_no());
        talukaField.setText(AppUtils.currentUser.getTaluka());
        businessNameField.setText(AppUtils.currentUser.getBusiness_name());
        gstField.setText(AppUtils.currentUser.getGst_number());

        // Enabled only after the pincode field has been filled, so the setText above does not
        // start a lookup on the first refresh; on any later refresh the flag is already true, and
        // setting a six-digit pincode does send one.
        pinCodeWatchEnabled = true;

        // The verified label follows the user's eKYC status string and also acts as the step-2
        // gate in onNextClick, which skips the confirmation and OTP flow while the label is
        // visible.
        if(AppUtils.currentUser.getEkyc_status().equals(OrderCode.ORDER_TWO.toString())) {
            ekycVerifiedView.setVisibility(View.VISIBLE);
        } else {
            ekycVerifiedView.setVisibility(View.GONE);
        }

        // When the KYC status equals the string of OrderCode.ORDER_TWO, the Aadhaar and PAN
        // numbers become read-only and all four upload placeholders and images are disabled, so
        // taps on them are no longer handled.
        if (AppUtils.currentUser.getKyc_status().equals(OrderCode.ORDER_TWO.toString())) {
            aadhaarLocked = true;
            aadharField.setEnabled(false);
            aadhaarFrontLayout.setVisibility(View.GONE);
            aadhaarFrontImage.setEnabled(false);

            aadhaarBackLocked = true;
            aadharField.setEnabled(false);
            aadhaarBackLayout.setVisibility(View.GONE);
            aadhaarBackImage.setEnabled(false);

            panLocked = true;
            panField.setEnabled(false);
            panLayout.setVisibility(View.GONE);
            panImage.setEnabled(false);

            photoLocked = true;
            photoLayout.setVisibility(View.GONE);
            photoImage.setEnabled(false);
        }

        // Each stored file name is appended to ApiUrls.IMAGE_BASE_URL and downloaded in the
        // background. The placeholder is hidden first and shown again by the task only when no
        // bitmap comes back; an empty or blank name skips the download and leaves the placeholder
        // as it was.
        if (!AppUtils.currentUser.getAdhar_file().trim().equals("")) {
            aadhaarFrontLayout.setVisibility(View.GONE);
            new AadhaarLoadTask().execute(ApiUrls.IMAGE_BASE_URL + AppUtils.currentUser.getAdhar_file());
        }


        if (!AppUtils.currentUser.getAdhar_file_back().trim().equals("")) {
            aadhaarBackLayout.setVisibility(View.GONE);
            new AadhaarBackLoadTask().execute(ApiUrls.IMAGE_BASE_URL + AppUtils.currentUser.getAdhar_file_back());
        }

        if (!AppUtils.currentUser.getPan_file().trim().equals("")) {
            panLayout.setVisibility(View.GONE);
            new PanLoadTask().execute(ApiUrls.IMAGE_BASE_URL + AppUtils.currentUser.getPan_file());
        }

        if (!AppUtils.currentUser.getPhoto_file().trim().equals("")) {
            photoLayout.setVisibility(View.GONE);
            new PhotoLoadTask().execute(ApiUrls.IMAGE_BASE_URL + AppUtils.currentUser.getPhoto_file());
        }

        // Email can be typed only while it is empty; once the record has one, the field is
        // disabled and greyed.
        if (InputUtils.textEquals(emailField, "")) {
            emailField.setEnabled(true);
            emailLayout.setBoxBackgroundColor(Color.WHITE);
        } else {
            emailField.setEnabled(false);
            emailLayout.setBoxBackgroundColor(ContextCompat.getColor(this, R.color.light_gray));
        }

        Intent intent = getIntent();
        // Both extras must be present for the KYC-view path, otherwise the QR-view extra is
        // checked; either flag set to true opens the third tab, index 2.
        if (intent.hasExtra("is_kyc_view") && intent.hasExtra("request_type")) {
            isKycView = intent.getBooleanExtra("is_kyc_view", false);
            Integer requestType = intent.getIntExtra("request_type", 0);

            if(isKycView) {
                tabHost.setCurrentTab(2);
            }
        } else if(intent.hasExtra("is_qr_view")) {
            if(InputUtils.getBooleanExtra(intent, "is_qr_view", false)) {
                tabHost.setCurrentTab(2);
            }
        }
    }

    /** @noinspection IfCanBeSwitch*/
    @Override
    public final void onResult(String result, boolean isError) {
        // Handles replies from ApiCall requests. Error replies are ignored entirely; otherwise
        // requestType decides how the text is read. The pincode branch checks for the
        // ResponseCode.ERROR_CODE string before any JSON parsing, while both OTP branches expect
        // JSON with "status" and "message", where status "1" means success.
        if (!isError) {
            if (requestType.compareTo(pincodeRequestType) == 0) {
                // The error marker is compared against the whole reply text.
                if (result.equals(ResponseCode.ERROR_CODE.toString())) {
                    AppUtils.showMessage(this, getResources().getString(R.string.invalid_pincode));
                } else {
                    try {
                        // Fields are set one after another, so if "district" is missing the taluka
                        // has already changed and the rest keep their old values; the
                        // JSONException is only printed. City is not filled from this reply.
                        JSONObject jsonObject = new JSONObject(result);
                        talukaField.setText(jsonObject.getString("taluka"));
                        districtField.setText(jsonObject.getString("district"));
                        stateField.setText(jsonObject.getString("state"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if(requestType.compareTo(otpSendRequestType) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    if (status.equals("1")) {
                        AppUtils.showMessage(this, message);

                        // The reference ID and hash from "data" are handed to the verify listener
                        // together with the OtpView that holds the typed code.
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        String otpReferenceID = dataObject.getString("otpReferenceID");
                        String hash = dataObject.getString("hash");

                        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                        // Not cancelable, so the user must press Cancel or Verify; the dialog is
                        // stored in otpDialog so the verify branch can dismiss it.
                        dialog.setCancelable(false);
                        View dialogView = LayoutInflater.from(this)
                                .inflate(R.layout.ekyc_otp_dialog, null, false);

                        OtpView otpView = dialogView.findViewById(R.id.otp_view);
                        Button btnCancel = dialogView.findViewById(R.id.btnCancel);
                        Button btnVerify = dialogView.findViewById(R.id.btnVerify);

                        dialog.setView(dialogView);
                        otpDialog = dialog.create();
                        otpDialog.show();

                        btnCancel.setOnClickListener(new DismissEkycDialogClickListener(this));
                        // The lambda lets the verify listener switch requestType to
                        // otpVerifyRequestType when it runs, so the reply to its request is
                        // handled by the branch below instead of this one.
                        btnVerify.setOnClickListener(new OtpVerifyClickListener<>(this, otpView, otpReferenceID, hash, () -> requestType = otpVerifyRequestType));
                        ViewUtils.applyClickEffect(btnCancel, btnVerify);
                    } else {
                        AppUtils.showMessage(this, message);
                    }
                } catch (Exception e) {
                    // Any parse or key error, including a missing "data" object after the message
                    // was shown, ends handling with only a stack trace and no dialog.
                    e.printStackTrace();
                }
            } else if(requestType.compareTo(otpVerifyRequestType) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    if (status.equals("1")) {
                        AppUtils.showMessage(this, message);
                        // Marks eKYC as done, closes the OTP dialog and simulates a Next tap; with
                        // the label now visible, onNextClick's step-2 check lets the flow advance
                        // instead of opening the confirmation dialog again.
                        ekycVerifiedView.setVisibility(View.VISIBLE);
                        if(otpDialog != null) {
                            otpDialog.dismiss();
                        }
                        nextButton.performClick();
                    } else {
                        // A rejected OTP hides the label and leaves the OTP dialog open for
                        // another try.
                        ekycVerifiedView.setVisibility(View.GONE);
                        AppUtils.showMessage(this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The photo slot skips the camera/gallery menu and goes straight to the camera, asking for
     * CAMERA permission first when it is missing; the answer comes back in
     * onRequestPermissionsResult under request code 6874.
     */
    public void onPhotoUploadClick(View view) {
        uploadType = getResources().getString(R.string.upload_photo);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            if(shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 6874);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 6874);
            }
        } else {
            openCameraActivity();
        }
    }

    /**
     * Routes permission answers by request code: 6874 for the camera, 7844 for reading images and
     * 12 for fine location. Only the first result is checked, since each request asks for one
     * permission, and an empty result array counts as denied. A denied location request shows the
     * location dialog, whose button asks again.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 6874) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCameraActivity();
            } else {
                AppUtils.showMessage(this, getResources().getString(R.string.permission_denied));
            }
        } else if (requestCode == 7844) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openGallery();
            } else {
                AppUtils.showMessage(this, getResources().getString(R.string.permission_denied));
            }
        } else if(requestCode == 12) {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates();
            } else {
                showLocationDialog();
            }
        }
    }

    /**
     * Handles four kinds of result: 100 is a gallery pick and 101 a file path from a camera
     * screen, both passed on to the cropper; the cropper's own request code brings back the
     * cropped image; 1 is the answer to the location settings prompt started in
     * startLocationUpdates.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {

            Uri selectedImage = data.getData();
            CropImage.ActivityBuilder cropper = CropImage.activity(selectedImage);
            // clears one of the cropper's option flags before the aspect ratio is set
            cropper.setAutoZoomEnabled(false);
            // uploadType still holds the value set when this upload started, because it is cleared
            // only after the crop result.
            if (uploadType.equals(getResources().getString(R.string.upload_photo))) {
                // The photo is cropped portrait at 700:1000 (7:10), card images landscape at
                // 1000:500 (2:1).
                cropper.setAspectRatio(700, 1000);
            } else {
                cropper.setAspectRatio(1000, 500);
            }
            cropper.start(this);
        } else if (requestCode == 101 && resultCode == RESULT_OK && data != null) {

            // The camera screens return a plain file path under "file_path", which is turned into
            // a file URI for the cropper.
            String filePath = data.getStringExtra("file_path");
            File file = new File(filePath);
            Uri uri = Uri.fromFile(file);
            CropImage.ActivityBuilder cropper = CropImage.activity(uri);
            // clears one of the cropper's option flags before the aspect ratio is set
            cropper.setAutoZoomEnabled(false);
            if (uploadType.equals(getResources().getString(R.string.upload_photo))) {
                cropper.setAspectRatio(700, 1000);
            } else {
                cropper.setAspectRatio(1000, 500);
            }
            cropper.start(this);
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                try {
                    // The cropped image is loaded in full from its URI; uploadType picks the
                    // ImageView, and hiding its placeholder lets the image show. If uploadType
                    // matches none of the four types, the bitmap is dropped.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), result.getUri());
                    if (bitmap != null) {
                        if (uploadType.equals(getResources().getString(R.string.upload_aadhar))) {
                            aadhaarFrontImage.setImageBitmap(bitmap);
                            aadhaarFrontLayout.setVisibility(View.GONE);
                        } else if (uploadType.equals(getResources().getString(R.string.upload_aadhaar_back))) {
                            aadhaarBackImage.setImageBitmap(bitmap);
                            aadhaarBackLayout.setVisibility(View.GONE);
                        } else if (uploadType.equals(getResources().getString(R.string.upload_pan))) {
                            panImage.setImageBitmap(bitmap);
                            panLayout.setVisibility(View.GONE);
                        } else if (uploadType.equals(getResources().getString(R.string.upload_photo))) {
                            photoImage.setImageBitmap(bitmap);
                            photoLayout.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // Crop failures are only printed; a user cancel, neither OK nor error, does
                // nothing here but still clears uploadType below.
                Exception error = result.getError();
                error.printStackTrace();
            }
            // Cleared after every crop result so a stale upload type cannot route a later image.
            uploadType = "";
        } else if(requestCode == 1) {
            // RESULT_OK means the user switched location on, so the settings check runs again;
            // cancel shows the dialog that explains why location is needed. Other codes do
            // nothing.
            switch (resultCode) {
                case Activity.RESULT_OK:
                    startLocationUpdates();
                    break;
                case Activity.RESULT_CANCELED:
                    showLocationDialog();
                    break;
            }
        }
    }

    /**
     * Encodes the bitmap as JPEG, starting at quality 100 and lowering it by 10 until the encoded
     * size in whole kilobytes, by integer division, is at most 300. Example: 900 KB at 100, 420 KB
     * at 90 and 280 KB at 80, so the quality-80 bytes are returned. Because of the truncation, 300
     * KB plus up to 1023 bytes still passes.
     */
    public final byte[] compressBitmap(Bitmap bitmap, String source) {
        int quality = 100;
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bStream);
        while ((bStream.toByteArray().length / 1024) > 300) {
            quality -= 10;
            bStream.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bStream);
        }
        return bStream.toByteArray();
    }

    /**
     * Downloads and decodes one image on a background thread, then shows it on the UI thread; the
     * four load tasks differ only in which ImageView and placeholder they touch.
     */
    public final class AadhaarLoadTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Any failure, including a reply BitmapFactory cannot decode, leaves the result null.
         */
        @Override
        protected Bitmap doInBackground(String... strings) {
            String url = strings[0];
            Bitmap bitmap = null;
            // The stream is opened through the Firebase Performance wrapper so the request is
            // measured, and try-with-resources closes it after decoding.
            try (InputStream in = FirebasePerfUrlConnection.openStream(new URL(url))) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        /**
         * With no bitmap the upload placeholder is shown again, so the user can supply the image
         * instead.
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                aadhaarFrontImage.setImageBitmap(bitmap);
            } else {
                aadhaarFrontLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same as AadhaarLoadTask, acting on the Aadhaar back image and its placeholder.
     */
    public final class AadhaarBackLoadTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... strings) {
            String url = strings[0];
            Bitmap bitmap = null;
            try (InputStream in = FirebasePerfUrlConnection.openStream(new URL(url))) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                aadhaarBackImage.setImageBitmap(bitmap);
            } else {
                aadhaarBackLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same as AadhaarLoadTask, acting on the PAN image and its placeholder.
     */
    public final class PanLoadTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... strings) {
            String url = strings[0];
            Bitmap bitmap = null;
            try (InputStream in = FirebasePerfUrlConnection.openStream(new URL(url))) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                panImage.setImageBitmap(bitmap);
            } else {
                panLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same as AadhaarLoadTask, acting on the photo image and its placeholder.
     */
    public final class PhotoLoadTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... strings) {
            String url = strings[0];
            Bitmap bitmap = null;
            try (InputStream in = FirebasePerfUrlConnection.openStream(new URL(url))) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                photoImage.setImageBitmap(bitmap);
            } else {
                photoLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The same remove/change menu as for the Aadhaar front, acting on the PAN image; removing it
     * makes step 4 fail its check until a new image is set.
     */
    public void onPANImageClick(View view) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        View alertLayout = LayoutInflater.from(this).inflate(R.layout.remove_photo_menu, null);
        TextView tvRemoveImage = alertLayout.findViewById(R.id.tvRemoveImage);
        TextView tvChangeImage = alertLayout.findViewById(R.id.tvChangeImage);

        alertDialog.setView(alertLayout);
        AlertDialog alert = alertDialog.create();
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        alert.show();

        tvRemoveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                panImage.setImageDrawable(null);
                panLayout.setVisibility(View.VISIBLE);
            }
        });

        tvChangeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                panLayout.performClick();
            }
        });

        ViewUtils.applyClickEffect(tvRemoveImage, tvChangeImage);
    }

    /**
     * Sets the PAN upload type before the camera/gallery menu reads it.
     */
    public void onPANUploadClick(View view) {
        uploadType = getResources().getString(R.string.upload_pan);
        showPhotoPickerMenu();
    }

    /**
     * Remove/change menu for the photo; removing it blocks step 5, which needs a drawable before
     * submitting.
     */
    public void onPhotoImageClick(View view) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        View alertLayout = LayoutInflater.from(this).inflate(R.layout.remove_photo_menu, null);
        TextView tvRemoveImage = alertLayout.findViewById(R.id.tvRemoveImage);
        TextView tvChangeImage = alertLayout.findViewById(R.id.tvChangeImage);

        alertDialog.setView(alertLayout);
        AlertDialog alert = alertDialog.create();
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        alert.show();

        tvRemoveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                photoImage.setImageDrawable(null);
                photoLayout.setVisibility(View.VISIBLE);
            }
        });

        tvChangeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                photoLayout.performClick();
            }
        });

        ViewUtils.applyClickEffect(tvRemoveImage, tvChangeImage);
    }

    /**
     * Chooses PhotoCameraActivity for the photo and CameraActivity for every other type, then
     * passes a title, a guide message and a sample drawable resource id for the current
     * uploadType. With an empty or unknown uploadType the extras are empty strings and 0. The
     * reply arrives in onActivityResult as request 101.
     */
    public final void openCameraActivity() {
        Intent intent;
        String title = "";
        String message = "";
        int drawable = 0;
        if (uploadType.equals(getResources().getString(R.string.upload_photo))) {
            intent = new Intent(this, PhotoCameraActivity.class);
        } else {
            intent = new Intent(this, CameraActivity.class);
        }

        if (uploadType.equals(getResources().getString(R.string.upload_aadhar))) {
            title = getResources().getString(R.string.aadhaar_card);
            message = getResources().getString(R.string.aadhaar_msg_front);
            drawable = R.drawable.aadhaar_front;
        } else if(uploadType.equals(getResources().getString(R.string.upload_aadhaar_back))) {
            title = getResources().getString(R.string.aadhaar_card);
            message = getResources().getString(R.string.aadhaar_msg_back);
            drawable = R.drawable.aadhaar_back;
        } else if (uploadType.equals(getResources().getString(R.string.upload_pan))) {
            title = getResources().getString(R.string.pan_card);
            message = getResources().getString(R.string.pan_msg);
            drawable = R.drawable.sample_pan_card;
        } else if (uploadType.equals(getResources().getString(R.string.upload_photo))) {
            title = getResources().getString(R.string.photo);
            message = getResources().getString(R.string.photo_msg);
            drawable = R.drawable.sample_photo;
        }

        intent.putExtra("Title", title);
        intent.putExtra("Message", message);
        intent.putExtra("Photo", drawable);
        startActivityForResult(intent, 101);
    }

    /**
     * Runs validateInputs and, only when it passes, shows a progress dialog and queues an
     * EKYCProfileUploadRequest on the shared Volley queue.
     */
    public void onUpdateClick(View view) {
        if (validateInputs()) {
            // Creating the holder shows the progress dialog at once; the same holder goes to the
            // request and both listeners so they share one dialog.
            ProgressDialogHolder dialogHolder = new ProgressDialogHolder();

            EKYCProfileUploadRequest stringRequest = new EKYCProfileUploadRequest(dialogHolder, ApiUrls.EKYC_UPDATE,
                    new EKYCUpdateResponseListener(dialogHolder),
                    new EKYCUpdateErrorListener(dialogHolder));

            RequestQueue requestQueue = SessionHelper.getInstance(getApplicationContext()).getRequestQueue();
            // A 60-second timeout with 0 retries, so Volley never sends a slow upload a second
            // time.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                    0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Checks location first, then the form tab by tab, stopping at the first problem: it sets an
     * error or shows a message, switches to the tab holding the field and returns false. GST is
     * optional: an empty value passes, otherwise it must be exactly 15 characters and pass
     * AppUtils.isValidGst.
     */
    public final Boolean validateInputs() {
        String gst = InputUtils.getInputValue(gstField);

        // Both coordinates at exactly 0.0 mean no fix has arrived yet; the dialog's button
        // restarts the permission and location request.
        if(longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
            showLocationDialog();
            return false;
        }

        if (InputUtils.textEquals(firstNameField, "")) {
            firstNameField.setError(getResources().getString(R.string.please_enter_first_name));
            tabHost.setCurrentTab(0);
            firstNameField.requestFocus();
            return false;
        } else if (InputUtils.textEquals(lastNameField, "")) {
            lastNameField.setError(getResources().getString(R.string.please_enter_last_name));
            tabHost.setCurrentTab(0);
            lastNameField.requestFocus();
            return false;
        } else if (InputUtils.textEquals(birthDateField, "")) {
            AppUtils.showMessage(this, getResources().getString(R.string.please_enter_birth_date));
            tabHost.setCurrentTab(0);
            birthDateField.requestFocus();
            return false;
        } else if (InputUtils.textEquals(pinCodeField, "")) {
            pinCodeField.setError(getResources().getString(R.string.please_enter_pincode));
            tabHost.setCurrentTab(1);
            pinCodeField.requestFocus();
            return false;
        } else if (InputUtils.textEquals(addressField, "")) {
            addressField.setError(getResources().getString(R.string.please_enter_address));;
            tabHost.setCurrentTab(1);
            addressField.requestFocus();
            return false;
        } else if (!InputUtils.textEquals(pinCodeField, "") && InputUtils.getTextLength(pinCodeField) != 6) {
            pinCodeField.setError(getResources().getString(R.string.please_enter_valid_pincode));
            tabHost.setCurrentTab(1);
            pinCodeField.requestFocus();
            return false;
        } else if (InputUtils.textEquals(cityField, "")) {
            cityField.setError(getResources().getString(R.string.please_enter_village));
            tabHost.setCurrentTab(1);
            cityField.requestFocus();
            return false;
        } else if (InputUtils.textEquals(talukaField, "")) {
            talukaField.setError(getResources().getString(R.string.please_enter_taluka));
            tabHost.setCurrentTab(1);
            talukaField.requestFocus();
            return false;
        } else if (InputUtils.textEquals(districtField, "")) {
            districtField.setError(getResources().getString(R.string.please_enter_district));
            tabHost.setCurrentTab(1);
            districtField.requestFocus();
            return false;
        } else if (InputUtils.textEquals(stateField, "")) {
            stateField.setError(getResources().getString(R.string.please_enter_state));
            tabHost.setCurrentTab(1);
            stateField.requestFocus();
            return false;
        } else if (InputUtils.textEquals(aadharField, "")) {
            AppUtils.showMessage(this, getResources().getString(R.string.please_enter_aadhar_number));
            tabHost.setCurrentTab(2);
            return false;
        } else if (InputUtils.getTextLength(aadharField) != 12) {
            AppUtils.showMessage(this, getResources().getString(R.string.please_enter_valid_aadhar_number));
            tabHost.setCurrentTab(2);
            return false;
        } else if (InputUtils.textEquals(panField, "")) {
            AppUtils.showMessage(this, getResources().getString(R.string.please_enter_pan_number));
            tabHost.setCurrentTab(2);
            return false;
        } else if (!AppUtils.isValidPan(panField.getText().toString().trim())) {
            AppUtils.showMessage(this, getResources().getString(R.string.please_enter_valid_pan_number));
            tabHost.setCurrentTab(2);
            return false;
        } else if (!gst.equals("") && gst.length() != 15) {
            gstField.setError(getResources().getString(R.string.please_enter_valid_gst_number));
            gstField.requestFocus();
            tabHost.setCurrentTab(0);
            return false;
        } else if (!gst.equals("") && !AppUtils.isValidGst(gst)) {
            gstField.setError(getResources().getString(R.string.please_enter_valid_gst_number));
            gstField.requestFocus();
            tabHost.setCurrentTab(0);
            return false;
        }
        return true;
    }

    /**
     * Not cancelable with back or an outside tap. The enable button starts the permission request
     * again, and the cancel button closes it.
     */
    public final void showLocationDialog() {
        // Also reached when a location permission request is denied or the settings prompt is
        // cancelled, so the user can retry from here.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(false);
        alertDialog.setTitle(R.string.please_enable_location);
        alertDialog.setMessage(R.string.location_is_required_for_login_into_app);
        alertDialog.setPositiveButton(R.string.enable_location, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestLocationPermission();
            }
        });
        alertDialog.setNegativeButton(android.R.string.cancel, null);

        AlertDialog alert = alertDialog.create();
        try {
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts location updates at once when fine location is already granted; otherwise asks for it
     * under request code 12, and onRequestPermissionsResult then starts updates or shows the
     * location dialog.
     */
    @SuppressLint("MissingPermission")
    public final void requestLocationPermission() {
        int ACCESS_FINE_LOCATION = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);

        if(ACCESS_FINE_LOCATION != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        12);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        12);
            }
        } else {
            startLocationUpdates();
        }
    }

    /**
     * Checks that device location settings satisfy a high-accuracy request before asking for
     * updates. On success it registers the callback; on failure it starts the system prompt,
     * answered in onActivityResult as request 1, or reports that settings cannot be changed. The
     * callback takes the first result and then unregisters itself.
     */
    @SuppressLint("MissingPermission")
    public final void startLocationUpdates() {
        // Client and callback are stored in fields before registration so that the callback and
        // onDestroy can remove this same callback.
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        SettingsClient settingsClient = LocationServices.getSettingsClient(this);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult _locationResult) {
                // getLastLocation is the most recent fix in the result and may be null.
                Location location = _locationResult.getLastLocation();
                // Unregisters right after the first result, since one fix is enough to fill
                // latitude and longitude; the attached listeners do nothing.
                locationClient.removeLocationUpdates(locationCallback)
                        .addOnCompleteListener(EKYCProfile.this, completedTask -> {
                        })
                        .addOnSuccessListener(EKYCProfile.this, unused -> {
                        })
                        .addOnFailureListener(EKYCProfile.this, error -> {
                        });

                if (location != null) {
                    // These values replace the 0.0 sentinel that validateInputs checks.
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else {
                    AppUtils.showMessage(EKYCProfile.this, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        // Asks for updates every 10 s, accepting them as often as every 5 s, at high accuracy; the
        // settings check below is run against this same request.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // The settings check takes a list of requests; here it holds only the one above.
        ArrayList<LocationRequest> locationRequestArray = new ArrayList<>();
        locationRequestArray.add(locationRequest);
        LocationSettingsRequest request = new LocationSettingsRequest.Builder().addAllLocationRequests(locationRequestArray).build();

        com.google.android.gms.tasks.Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(request);

        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // Task listeners registered with an activity run on the main thread, so
                // Looper.myLooper() here is the main looper and location results are delivered
                // there.
                locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        });

        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // The failure is cast to ApiException to read its status code; RESOLUTION_REQUIRED
                // opens the system prompt under request code 1, SETTINGS_CHANGE_UNAVAILABLE shows
                // a message and any other code is ignored.
                switch (((ApiException) e).getStatusCode()) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException rae = (ResolvableApiException) e;
                            rae.startResolutionForResult(EKYCProfile.this, 1);
                        } catch (IntentSender.SendIntentException ex) {
                            AppUtils.showMessage(EKYCProfile.this, getResources().getString(R.string.unable_to_execute_request));
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        AppUtils.showMessage(EKYCProfile.this, getResources().getString(R.string.gps_not_enabled));
                        break;
                }
            }
        });
    }

    /**
     * Sets the Aadhaar back upload type before showing the camera/gallery menu.
     */
    public void onAadhaarBackUploadClick(View view) {
        uploadType = getResources().getString(R.string.upload_aadhaar_back);
        showPhotoPickerMenu();
    }

    /**
     * Remove/change menu for the Aadhaar back image; removing it makes step 3 fail until both
     * sides are set again.
     */
    public void onAadhaarBackImageClick(View view) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        View alertLayout = LayoutInflater.from(this).inflate(R.layout.remove_photo_menu, null);
        TextView tvRemoveImage = alertLayout.findViewById(R.id.tvRemoveImage);
        TextView tvChangeImage = alertLayout.findViewById(R.id.tvChangeImage);

        alertDialog.setView(alertLayout);
        AlertDialog alert = alertDialog.create();
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        alert.show();

        tvRemoveImage.setOnClickListener(v -> {
            alert.dismiss();
            aadhaarBackImage.setImageDrawable(null);
            aadhaarBackLayout.setVisibility(View.VISIBLE);
        });

        tvChangeImage.setOnClickListener(v -> {
            alert.dismiss();
            aadhaarBackLayout.performClick();
        });
        ViewUtils.applyClickEffect(tvRemoveImage, tvChangeImage);
    }

    /**
     * Validates the current step before moving on. The step number is parsed from pageNumberView,
     * and text that does not parse gives 0, which hits the default case and does nothing. Steps 1
     * to 4 advance through updateStepIndicator(page + 1) only when their check passes; step 5
     * never advances and instead simulates a tap on the update button.
     */
    public void onNextClick(View view) {
        int page = 0;
        try {
            page = Integer.parseInt(pageNumberView.getText().toString().trim());
        } catch (Exception ignored) {
        }

        switch (page) {
            case 1:
                // Step 1 needs a 12-character Aadhaar number.
                if (InputUtils.textEquals(aadharField, "")) {
                    AppUtils.showMessage(this, getResources().getString(R.string.please_enter_aadhar_number));
                    return;
                } else if (InputUtils.getTextLength(aadharField) != 12) {
                    AppUtils.showMessage(this, getResources().getString(R.string.please_enter_valid_aadhar_number));
                    return;
                }
                break;
            case 2:
                if (InputUtils.textEquals(panField, "")) {
                    AppUtils.showMessage(this, getResources().getString(R.string.please_enter_pan_number));
                    return;
                } else if (!AppUtils.isValidPan(panField.getText().toString().trim())) {
                    AppUtils.showMessage(this, getResources().getString(R.string.please_enter_valid_pan_number));
                    return;
                } else if(ekycVerifiedView.getVisibility() != View.VISIBLE) {
                    if(validateInputs()) {
                        try {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                            dialog.setCancelable(false);
                            // Not cancelable, so only Cancel or Verify closes it.
                            View dialogView = LayoutInflater.from(this).inflate(R.layout.ekyc_dialog, null, false);

                            TextView tvPANNumber = dialogView.findViewById(R.id.tvPANNumber);
                            TextView tvAadhaarNumber = dialogView.findViewById(R.id.tvAadhaarNumber);
                            TextView tvEmail = dialogView.findViewById(R.id.tvEmail);
                            TextView tvMobileNumber = dialogView.findViewById(R.id.tvMobileNumber);

                            Button btnCancel = dialogView.findViewById(R.id.btnCancel);
                            Button btnVerify = dialogView.findViewById(R.id.btnVerify);

                            // The dialog shows trimmed copies of the form fields taken when it
                            // opens; later edits to the form do not change them.
                            tvPANNumber.setText(panField.getText().toString().trim());
                            tvAadhaarNumber.setText(aadharField.getText().toString().trim());
                            tvEmail.setText(emailField.getText().toString().trim());
                            tvMobileNumber.setText(mobileField.getText().toString().trim());

                            dialog.setView(dialogView);
                            // This local dialog, separate from the otpDialog field, is passed to
                            // both button listeners so either can close it.
                            AlertDialog otpDialog = dialog.create();
                            otpDialog.show();

                            // Cancel only closes the dialog; the step stays at 2.
                            btnCancel.setOnClickListener(new DismissDialogClickListener(otpDialog));
                            btnVerify.setOnClickListener(new EkycSubmitClickListener(this, tvMobileNumber, tvPANNumber, tvEmail, tvAadhaarNumber, otpDialog));

                            ViewUtils.applyClickEffect(btnCancel, btnVerify);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                }
                break;
            case 3:
                // Steps 3 to 5 check that each ImageView holds a drawable, whether it came from a
                // crop or from a server download; removing an image through its menu sets it back
                // to null.
                if (aadhaarFrontImage.getDrawable() == null) {
                    AppUtils.showMessage(this, getResources().getString(R.string.please_upload_front_side_of_aadhaar_card));
                    return;
                } else if (aadhaarBackImage.getDrawable() == null) {
                    AppUtils.showMessage(this, getResources().getString(R.string.please_upload_back_side_of_aadhaar_card));
                    return;
                }
                break;
            case 4:
                if (panImage.getDrawable() == null) {
                    AppUtils.showMessage(this, getResources().getString(R.string.please_upload_pan_card));
                    return;
                }
                break;
            case 5:
                if (photoImage.getDrawable() == null) {
                    AppUtils.showMessage(this, getResources().getString(R.string.please_upload_photo));
                    return;
                } else {
                    // Step 5 with a photo submits by tapping the update button; the step number
                    // stays at 5.
                    updateButton.performClick();
                    return;
                }
            default:
                return;
        }

        // Example: on step 3 with both Aadhaar images set, this shows step 4.
        updateStepIndicator(page + 1);
    }

    /**
     * Goes back one step but not below 1. If the page text does not parse, page stays 0 and
     * updateStepIndicator(0) hides every step and disables both buttons.
     */
    public void onPreviousClick(View view) {
        int page = 0;
        try {
            page = Integer.parseInt(pageNumberView.getText().toString().trim());
        } catch (Exception ignored) {
        }

        if(page != 1) {
            --page;
        }

        updateStepIndicator(page);
    }

    /** @noinspection IfCanBeSwitch*/
    public final void updateStepIndicator(int page) {
        // Resets every icon, divider, label and step layout to the inactive look and disables both
        // buttons, then styles only the requested page: its icon and label are highlighted and its
        // layout shown, each earlier step gets a check icon and the dividers before it turn to the
        // primary colour. Example: page 3 checks steps 1 and 2, colours dividers 1 and 2 and shows
        // layout 3. Any page outside 1 to 5 leaves everything reset with both buttons disabled.
        stepIcon1.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon2.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon3.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon4.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon5.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);

        divider1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));
        divider2.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));
        divider3.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));
        divider4.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));

        stepLabel1.setTextColor(ContextCompat.getColor(this, R.color.gray));
        stepLabel2.setTextColor(ContextCompat.getColor(this, R.color.gray));
        stepLabel3.setTextColor(ContextCompat.getColor(this, R.color.gray));
        stepLabel4.setTextColor(ContextCompat.getColor(this, R.color.gray));
        stepLabel5.setTextColor(ContextCompat.getColor(this, R.color.gray));

        stepLayout1.setVisibility(View.GONE);
        stepLayout2.setVisibility(View.GONE);
        stepLayout3.setVisibility(View.GONE);
        stepLayout4.setVisibility(View.GONE);
        stepLayout5.setVisibility(View.GONE);

        previousButton.setEnabled(false);
        nextButton.setEnabled(false);
        nextButton.setText(R.string.next);

        // The page number is written to a view and read back by onNextClick and onPreviousClick;
        // it is the only record of the current step.
        pageNumberView.setText(String.valueOf(page));

        if(page == 1) {
            stepIcon1.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel1.setTextColor(ContextCompat.getColor(this, R.color.color_1));
            stepLayout1.setVisibility(View.VISIBLE);
            previousButton.setEnabled(false);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);
        } else if (page == 2) {
            stepIcon2.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel2.setTextColor(ContextCompat.getColor(this, R.color.color_1));
            stepLayout2.setVisibility(View.VISIBLE);
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);
            divider1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        } else if(page == 3) {
            stepIcon3.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel3.setTextColor(ContextCompat.getColor(this, R.color.color_1));
            stepLayout3.setVisibility(View.VISIBLE);
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);
            divider1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            divider2.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        } else if(page == 4) {
            stepIcon4.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel4.setTextColor(ContextCompat.getColor(this, R.color.color_1));
            stepLayout4.setVisibility(View.VISIBLE);
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);
            divider1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            divider2.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            divider3.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon3.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        } else if(page == 5) {
            stepIcon5.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel5.setTextColor(ContextCompat.getColor(this, R.color.color_1));
            stepLayout5.setVisibility(View.VISIBLE);
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            // On the last step the Next button reads "update", matching onNextClick's step-5
            // branch that submits.
            nextButton.setText(R.string.update);
            divider1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            divider2.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            divider3.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            divider4.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon3.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon4.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        }
    }

    /**
     * Offers camera or gallery for the upload type already stored in uploadType, so callers must
     * set it first. Each choice closes the menu, then either opens its screen or requests the
     * needed permission, and the grant is picked up in onRequestPermissionsResult under 6874 for
     * the camera or 7844 for the gallery.
     */
    public final void showPhotoPickerMenu() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        View dialogView = LayoutInflater.from(this).inflate(R.layout.photo_menu, null);
        TextView tvTakePhoto = dialogView.findViewById(R.id.tvTakePhoto);
        TextView tvSelectImage = dialogView.findViewById(R.id.tvSelectImage);

        dialog.setView(dialogView);
        AlertDialog alertDialog = dialog.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        alertDialog.show();

        // The camera path matches onPhotoUploadClick: request CAMERA under code 6874, or open the
        // camera screen directly when already granted.
        tvTakePhoto.setOnClickListener(v -> {
            alertDialog.dismiss();
            if (ContextCompat.checkSelfPermission(EKYCProfile.this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    ActivityCompat.requestPermissions(EKYCProfile.this, new String[]{Manifest.permission.CAMERA}, 6874);
                } else {
                    ActivityCompat.requestPermissions(EKYCProfile.this, new String[]{Manifest.permission.CAMERA}, 6874);
                }
            } else {
                openCameraActivity();
            }
        });

        tvSelectImage.setOnClickListener(v -> {
            alertDialog.dismiss();
            String permission;
            // From TIRAMISU on, reading images needs READ_MEDIA_IMAGES; earlier versions use
            // READ_EXTERNAL_STORAGE.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permission = android.Manifest.permission.READ_MEDIA_IMAGES;
            } else {
                permission = Manifest.permission.READ_EXTERNAL_STORAGE;
            }

            if (ContextCompat.checkSelfPermission(EKYCProfile.this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(permission)) {
                    ActivityCompat.requestPermissions(EKYCProfile.this, new String[]{permission}, 7844);
                } else {
                    ActivityCompat.requestPermissions(EKYCProfile.this, new String[]{permission}, 7844);
                }
            } else {
                openGallery();
            }
        });

        ViewUtils.applyClickEffect(tvTakePhoto, tvSelectImage);
    }

    /**
     * Opens the system image picker; the chosen image's URI comes back in onActivityResult as
     * request 100 and is sent to the cropper.
     */
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 100);
    }

    /**
     * Owns the non-cancelable progress dialog for one update request; constructing it shows the
     * dialog immediately.
     */
    public final class ProgressDialogHolder {
        public Dialog dialog;
        /** The screen this dialog belongs to; the upload request and its listeners read the form through it. */
        public final EKYCProfile ekycProfile = EKYCProfile.this;

        public ProgressDialogHolder() {
            if (dialog == null) {
                dialog = new Dialog(EKYCProfile.this);
                dialog.setContentView(R.layout.progress_dialog);
                dialog.setCancelable(false);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            }
            dialog.show();
        }

        /**
         * Does nothing when the dialog is already closed, so a second call is a no-op; any
         * exception from dismiss is printed rather than thrown.
         */
        public static void dismissDialog(ProgressDialogHolder holder) {
            Dialog dialog = holder.dialog;
            if (dialog != null && dialog.isShowing()) {
                try {
                    holder.dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
