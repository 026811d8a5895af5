/*
 * Collects a user's personal, address and KYC details on one screen and submits them as a single
 * Volley request. onCreate sets up the tabs, the input filters, the date picker and the pincode
 * watcher, then shows wizard step 1. The current step exists only as the text of tvPageNumber:
 * showStep writes it and the Next and Previous handlers parse it back. Each document image passes
 * through a chain of callbacks (source dialog, permission result, camera or gallery, crop
 * activity), and the fields pending_image_type and currentPhotoPath carry the context between
 * those round trips.
 */
package com.fennotro.profile;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.core.SessionHelper;
import app.core.ResponseCode;
import app.core.RefreshListener;
import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.OrderCode;
import app.core.ResultCallback;
import app.core.ViewUtils;

import app.profile.listeners.ProfileDateSetListener;

import app.payment.response.ServerResponseHandler;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.money_transfer.MoneyTransferRequest;
import com.fennotro.shreerecharge.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.InputUtils;

/**
 * Profile screen with three tabs (personal, address, KYC) and a five-step KYC wizard. The form is
 * filled from AppUtils.currentUser in onRefresh. Pincode lookups return through onResult and the update
 * outcome through onComplete.
 */
public class Profile extends AppCompatActivity implements RefreshListener, ApiResponseListener, ResultCallback {

    /**
     * Upload prompt layouts that sit in place of each document preview. Each is hidden while its
     * ImageView holds a loaded or cropped image, and shown again when the image is removed or its
     * download fails.
     */
    public LinearLayout aadhaar_layout, pan_layout, photo_layout, aadhaar_layout_back;

    /**
     * currentPhotoPath keeps the camera output file between launchCamera and the request-101
     * result. pending_image_type names the document the next crop result belongs to, as one of the
     * upload_* string resources; it is reset to empty after every crop result.
     */
    public String currentPhotoPath, pending_image_type = "";
    /**
     * Request codes passed to requestPermissions; onRequestPermissionsResult matches them to
     * resume either the camera or the gallery pick.
     */
    private static final int requestPermission = 7844, requestCamera = 6874;
    /**
     * Limits per document type, in kilobytes and pixels. onActivityResult uses the width and
     * height to downscale cropped previews, and compressBitmap uses all three values.
     */
    public int aadhaar_max_size_kb = 200, aadhaar_max_width = 400, aadhaar_max_height = 200;
    public int pan_max_size_kb = 200, pan_max_width = 400, pan_max_height = 200;
    public int photo_max_size_kb = 100, photo_max_width = 200, photo_max_height = 220;

    public TabHost tabHost;
    /**
     * Set to true only in onRefresh's branch where the KYC status locks every document.
     */
    public Boolean aadhaar_display = false, pan_display = false, photo_display = false, aadhaar_back_display = false;
    /**
     * pincode_validation stays false until onRefresh has filled the form, so the stored pincode
     * does not trigger a lookup. kyc_view records whether the launching intent asked to open on
     * the KYC tab.
     */
    public Boolean pincode_validation = false, kyc_view = false;
    /**
     * Read from the launching intent and passed on as the "RequestType" extra in onComplete; it
     * stays 0 when the intent lacks either extra.
     */
    public Integer request_type = 0;

    public TextInputEditText txtUserType, txtFirstName, txtLastName, txtAddress, txtBirthDate, txtPinCode, txtCity, txtDistrict, txtState, txtCountry, txtEmailId, txtMobileNumber, txtAadharNumber, txtPANNumber, txtTaluka, txtBusinessName, txtGSTNumber;
    public Button btnNext, btnPrevious, btnUpdate;
    public ImageView ivUploadAadhar, ivUploadPAN, ivUploadPhoto, ivUploadAadharBack;
    public TextView tvPageNumber;
    /**
     * Five step indicators, each made of an icon, a label and a content layout, with four
     * connector lines between them; showStep recolours them all for the current step.
     */
    public ImageView imageView1, imageView2, imageView3, imageView4, imageView5;
    public View view1, view2, view3, view4;
    public TextView textView1, textView2, textView3, textView4, textView5;
    public LinearLayout layout1, layout2, layout3, layout4, layout5;

    /**
     * Builds the three tabs, binds every view and attaches the listeners. The last call,
     * showStep(1), puts the wizard on its first step and also seeds tvPageNumber with "1".
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        getSupportActionBar().setTitle(R.string.profile);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tabHost = findViewById(R.id.tabHost);
        tabHost.setup();
        TabHost.TabSpec spec;
        // The order in which tabs are added fixes the indices used by setCurrentTab elsewhere: 0
        // is personal, 1 is address, 2 is KYC.
        spec = tabHost.newTabSpec(getResources().getString(R.string.personal));
        spec.setContent(R.id.tab1);
        spec.setIndicator(getResources().getString(R.string.personal));
        tabHost.addTab(spec);
        spec = tabHost.newTabSpec(getResources().getString(R.string.address));
        spec.setContent(R.id.tab2);
        spec.setIndicator(getResources().getString(R.string.address));
        tabHost.addTab(spec);
        spec = tabHost.newTabSpec(getResources().getString(R.string.kyc));
        spec.setContent(R.id.tab3);
        spec.setIndicator(getResources().getString(R.string.kyc));
        tabHost.addTab(spec);

        txtUserType = findViewById(R.id.txtUserType);
        txtFirstName = findViewById(R.id.txtFirstName);
        txtLastName = findViewById(R.id.txtLastName);
        txtAddress = findViewById(R.id.txtAddress);
        txtBirthDate = findViewById(R.id.txtBirthDate);
        txtPinCode = findViewById(R.id.txtPinCode);
        txtCity = findViewById(R.id.txtCity);
        txtDistrict = findViewById(R.id.txtDistrict);
        txtState = findViewById(R.id.txtState);
        txtCountry = findViewById(R.id.txtCountry);
        txtEmailId = findViewById(R.id.txtEmailID);
        txtMobileNumber = findViewById(R.id.txtMobileNumber);
        btnUpdate = findViewById(R.id.btnUpdate);
        txtAadharNumber = findViewById(R.id.txtAadharNumber);
        txtPANNumber = findViewById(R.id.txtPANNumber);
        ivUploadAadhar = findViewById(R.id.ivUploadAadhar);
        ivUploadPAN = findViewById(R.id.ivUploadPAN);
        ivUploadPhoto = findViewById(R.id.ivUploadPhoto);
        ivUploadAadharBack = findViewById(R.id.ivUploadAadharBack);

        txtTaluka = findViewById(R.id.txtTaluka);

        txtBusinessName = findViewById(R.id.txtBusinessName);
        txtGSTNumber = findViewById(R.id.txtGSTNumber);

        tvPageNumber = findViewById(R.id.tvPageNumber);

        imageView1 = findViewById(R.id.imageView1);
        imageView2 = findViewById(R.id.imageView2);
        imageView3 = findViewById(R.id.imageView3);
        imageView4 = findViewById(R.id.imageView4);
        imageView5 = findViewById(R.id.imageView5);

        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);
        view3 = findViewById(R.id.view3);
        view4 = findViewById(R.id.view4);

        textView1 = findViewById(R.id.textView1);
        textView2 = findViewById(R.id.textView2);
        textView3 = findViewById(R.id.textView3);
        textView4 = findViewById(R.id.textView4);
        textView5 = findViewById(R.id.textView5);

        layout1 = findViewById(R.id.layout1);
        layout2 = findViewById(R.id.layout2);
        layout3 = findViewById(R.id.layout3);
        layout4 = findViewById(R.id.layout4);
        layout5 = findViewById(R.id.layout5);

        btnPrevious = findViewById(R.id.btnPrevious);
        btnNext = findViewById(R.id.btnNext);
        aadhaar_layout = findViewById(R.id.aadhaar_layout);
        pan_layout = findViewById(R.id.pan_layout);
        photo_layout = findViewById(R.id.photo_layout);
        aadhaar_layout_back = findViewById(R.id.aadhaar_layout_back);

        // PAN input is forced to upper case and capped at 10 characters. GST input is capped at
        // 15, which is the exact length onUpdateClick requires for a non-empty GST number.
        txtPANNumber.setFilters(new InputFilter[] { new InputFilter.AllCaps(),
                new InputFilter.LengthFilter(10) });

        txtGSTNumber.setFilters(new InputFilter[] { new InputFilter.AllCaps(),
                new InputFilter.LengthFilter(15) });

        // Name and address fields only get upper-casing, with no length cap.
        txtBusinessName.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        txtFirstName.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        txtLastName.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        txtAddress.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        txtCity.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        txtTaluka.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        txtDistrict.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        txtState.setFilters(new InputFilter[] { new InputFilter.AllCaps() });

        // The handler receives this activity three times, once for each of the three callback
        // interfaces this class implements.
        new ServerResponseHandler(this, this, this, true, 4).execute();

        // Birth Date
        txtBirthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                // With an empty field the picker opens on today's date. Otherwise it opens on the
                // stored dd/MM/yyyy date: "05/03/1990" gives year 1990, month index 2 (months
                // count from 0) and day 5. If parsing fails, the date comes from
                // InputUtils.handleParseError instead.
                if (!InputUtils.textEquals(txtBirthDate, "")) {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    Date date;
                    try {
                        date = sdf.parse(txtBirthDate.getText().toString().trim());
                    } catch (ParseException e) {
                        date = InputUtils.handleParseError(e);
                    }
                    c.setTime(date);
                }
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                // The listener is handed txtBirthDate itself, and the dialog is passed to
                // InputUtils.configureDatePicker together with its picker.
                DatePickerDialog datePickerDialog = new DatePickerDialog(Profile.this, new ProfileDateSetListener(txtBirthDate), year, month, day);
                InputUtils.configureDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
            }
        });

        // Pincode
        txtPinCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A lookup is sent only once onRefresh has enabled lookups and the text is exactly
                // six characters long. A five-character or seven-character value sends nothing.
                if (pincode_validation && InputUtils.getTextLength(txtPinCode) == 6) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("pincode", AppUtils.encode(txtPinCode.getText().toString().trim()));
                    new ApiCall(Profile.this, Profile.this, ApiUrls.PINCODE_DETAILS, params, Profile.this, true).send();
                }
            }
        });

        // Adds the shared click effect to the date field, the update button and the four upload
        // images.
        ViewUtils.applyClickEffect(txtBirthDate, btnUpdate, ivUploadAadhar, ivUploadPAN, ivUploadPhoto, ivUploadAadharBack);

        showStep(1);
    }

    /**
     * Copies the record in AppUtils.currentUser into the form, then locks documents when KYC is
     * settled, starts downloads of stored images and reads the KYC-view extras. The record's
     * string fields are dereferenced directly, so they are expected to be non-null.
     */
    @Override
    public final void onRefresh() {
        String user_type;
        int value;

        // A missing or non-numeric type becomes 0 and falls to the default branch, which leaves
        // the user-type field blank. For example "5" shows the retailer label and "9" shows
        // nothing.
        try {
            value = Integer.parseInt(AppUtils.currentUser.getType());
        } catch (Exception e) {
            e.printStackTrace();
            value = 0;
        }
        switch (value) {
            case 1:
                user_type = getResources().getString(R.string.master_admin);
                break;
            case 2:
                user_type = getResources().getString(R.string.white_label);
                break;
            case 3:
                user_type = getResources().getString(R.string.master_distributor);
                break;
            case 4:
                user_type = getResources().getString(R.string.distributor);
                break;
            case 5:
                user_type = getResources().getString(R.string.retailer);
                break;
            case 6:
                user_type = getResources().getString(R.string.customer);
                break;
            case 7:
                user_type = getResources().getString(R.string.api_user);
                break;
            default:
                user_type = "";
                break;
        }
        txtUserType.setText(user_type);
        txtFirstName.setText(AppUtils.currentUser.getFname());
        txtLastName.setText(AppUtils.currentUser.getLname());
        txtAddress.setText(AppUtils.currentUser.getAddress());
        txtBirthDate.setText(AppUtils.currentUser.getDob());
        // setText here runs the pincode watcher, but on the first fill pincode_validation is still
        // false, so no lookup is sent for the stored value. Setting the flag before this line
        // would fire a request as soon as the form loads.
        txtPinCode.setText(AppUtils.currentUser.getPincode());
        txtCity.setText(AppUtils.currentUser.getCity());
        txtDistrict.setText(AppUtils.currentUser.getDist());
        txtState.setText(AppUtils.currentUser.getState());
        // The country is fixed text and is not taken from the user record.
        txtCountry.setText("India");
        txtEmailId.setText(AppUtils.currentUser.getEmail());
        txtMobileNumber.setText(AppUtils.currentUser.getMobile());
        txtAadharNumber.setText(AppUtils.currentUser.getAdhar_no());
        txtPANNumber.setText(AppUtils.currentUser.getPan_no());
        txtTaluka.setText(AppUtils.currentUser.getTaluka());
        txtBusinessName.setText(AppUtils.currentUser.getBusiness_name());
        txtGSTNumber.setText(AppUtils.currentUser.getGst_number());

        // From here on, every edit that brings the pincode to six characters sends a lookup.
        pincode_validation = true;

        // When the KYC status equals ORDER_TWO, the Aadhaar and PAN number fields and all four
        // image pickers are disabled and their upload prompts hidden, so none of them can change
        // on this screen. The photo has no number field to disable.
        if (AppUtils.currentUser.getKyc_status().equals(OrderCode.ORDER_TWO.toString())) {
            aadhaar_display = true;
            txtAadharNumber.setEnabled(false);
            aadhaar_layout.setVisibility(View.GONE);
            ivUploadAadhar.setEnabled(false);

            aadhaar_back_display = true;
            txtAadharNumber.setEnabled(false);
            aadhaar_layout_back.setVisibility(View.GONE);
            ivUploadAadharBack.setEnabled(false);

            pan_display = true;
            txtPANNumber.setEnabled(false);
            pan_layout.setVisibility(View.GONE);
            ivUploadPAN.setEnabled(false);

            photo_display = true;
            photo_layout.setVisibility(View.GONE);
            ivUploadPhoto.setEnabled(false);
        }

        // For each stored file name, the prompt is hidden first and the image is downloaded from
        // IMAGE_BASE_URL followed by that name. The task shows the prompt again if no bitmap comes
        // back, so a failed download leaves the user a way to upload.
        if (!AppUtils.currentUser.getAdhar_file().trim().equals("")) {
            aadhaar_layout.setVisibility(View.GONE);
            new AadhaarLoadTask().execute(ApiUrls.IMAGE_BASE_URL + AppUtils.currentUser.getAdhar_file());
        }

        if (!AppUtils.currentUser.getAdhar_file_back().trim().equals("")) {
            aadhaar_layout_back.setVisibility(View.GONE);
            new AadhaarBackLoadTask().execute(ApiUrls.IMAGE_BASE_URL + AppUtils.currentUser.getAdhar_file_back());
        }

        if (!AppUtils.currentUser.getPan_file().trim().equals("")) {
            pan_layout.setVisibility(View.GONE);
            new PanLoadTask().execute(ApiUrls.IMAGE_BASE_URL + AppUtils.currentUser.getPan_file());
        }

        if (!AppUtils.currentUser.getPhoto_file().trim().equals("")) {
            photo_layout.setVisibility(View.GONE);
            new PhotoLoadTask().execute(ApiUrls.IMAGE_BASE_URL + AppUtils.currentUser.getPhoto_file());
        }

        // Both extras must be present. When is_kyc_view is true the KYC tab (index 2) is selected;
        // request_type is kept for onComplete either way.
        Intent intent = getIntent();
        if (intent.hasExtra("is_kyc_view") && intent.hasExtra("request_type")) {
            kyc_view = intent.getBooleanExtra("is_kyc_view", false);
            request_type = intent.getIntExtra("request_type", 0);

            if (kyc_view) {
                tabHost.setCurrentTab(2);
            }
        }
    }

    /**
     * Up navigation is routed through the back handler before the default up behaviour runs.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, switching to the tab that
     * holds that field so its error is visible. Only when every check passes is the profile sent:
     * a progress dialog is shown, a ProfileUploadRequest is built with a response listener and an
     * error listener, and the request is queued on the session-wide Volley queue.
     */
    public void onUpdateClick(View view) {
        String gst_number = InputUtils.getInputValue(txtGSTNumber);
        Boolean cancel = false;
        View focusView = null;

        if (InputUtils.textEquals(txtFirstName, "")) {
            txtFirstName.setError(getResources().getString(R.string.please_enter_first_name));
            focusView = txtFirstName;
            cancel = true;
            tabHost.setCurrentTab(0);
        } else if (InputUtils.textEquals(txtLastName, "")) {
            txtLastName.setError(getResources().getString(R.string.please_enter_last_name));
            focusView = txtLastName;
            cancel = true;
            tabHost.setCurrentTab(0);
        } else if (InputUtils.textEquals(txtBirthDate, "")) {
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_birth_date));
            focusView = txtBirthDate;
            cancel = true;
            tabHost.setCurrentTab(0);
        } else if (InputUtils.textEquals(txtPinCode, "")) {
            txtPinCode.setError(getResources().getString(R.string.please_enter_pincode));
            focusView = txtPinCode;
            cancel = true;
            tabHost.setCurrentTab(1);
        } else if (InputUtils.textEquals(txtAddress, "")) {
            txtAddress.setError(getResources().getString(R.string.please_enter_address));
            focusView = txtAddress;
            cancel = true;
            tabHost.setCurrentTab(1);
        } else if (InputUtils.textEquals(txtPinCode, "") || InputUtils.getTextLength(txtPinCode) != 6) {
            txtPinCode.setError(getResources().getString(R.string.please_enter_valid_pincode));
            focusView = txtPinCode;
            cancel = true;
            tabHost.setCurrentTab(1);
        } else if (InputUtils.textEquals(txtCity, "")) {
            txtCity.setError(getResources().getString(R.string.please_enter_village));
            focusView = txtCity;
            cancel = true;
            tabHost.setCurrentTab(1);
        } else if (InputUtils.textEquals(txtTaluka, "")) {
            txtTaluka.setError(getResources().getString(R.string.please_enter_taluka));
            focusView = txtTaluka;
            cancel = true;
            tabHost.setCurrentTab(1);
        } else if (InputUtils.textEquals(txtDistrict, "")) {
            txtDistrict.setError(getResources().getString(R.string.please_enter_district));
            focusView = txtDistrict;
            cancel = true;
            tabHost.setCurrentTab(1);
        } else if (InputUtils.textEquals(txtState, "")) {
            txtState.setError(getResources().getString(R.string.please_enter_state));
            focusView = txtState;
            cancel = true;
            tabHost.setCurrentTab(1);
        } else if (InputUtils.textEquals(txtAadharNumber, "")) {
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_aadhar_number));
            cancel = true;
            tabHost.setCurrentTab(2);
        } else if (InputUtils.getTextLength(txtAadharNumber) != 12) {
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_aadhar_number));
            cancel = true;
            tabHost.setCurrentTab(2);
        } else if (InputUtils.textEquals(txtPANNumber, "")) {
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_pan_number));
            cancel = true;
            tabHost.setCurrentTab(2);
        } else if (!AppUtils.isValidPan(txtPANNumber.getText().toString().trim())) {
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_pan_number));
            cancel = true;
            tabHost.setCurrentTab(2);
        } else if (!gst_number.equals("") && (gst_number.length() != 15 || !AppUtils.isValidGst(gst_number))) {
            txtGSTNumber.setError(getResources().getString(R.string.please_enter_valid_gst_number));
            txtGSTNumber.requestFocus();
            cancel = true;
            tabHost.setCurrentTab(0);
        }

        if (cancel) {
            if (focusView != null) {
                focusView.requestFocus();
            }
        } else {
            // Constructing the helper shows its dialog at once. The same instance is handed to the
            // request and to both listeners.
            ProgressDialogHelper progressDialog = new ProgressDialogHelper();
            Request request = new ProfileUploadRequest(progressDialog, ApiUrls.UPDATE_PROFILE,
                    new ProfileResponseListener(progressDialog), new ProfileErrorListener(progressDialog));
            RequestQueue requestQueue = SessionHelper.getInstance(getApplicationContext()).getRequestQueue();
            // Volley policy of a 60000 ms timeout, zero retries and a backoff multiplier of 1.0:
            // the upload is sent once and reported as an error if no reply arrives within a
            // minute.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    60000,
                    0,
                    1.0f
            ));
            requestQueue.add(request);
        }
    }

    /**
     * Reads the current step back from tvPageNumber and validates only that step's content before
     * moving on. Steps 1 and 3 check the Aadhaar and PAN numbers, steps 2 and 4 require images in
     * the matching ImageViews, and step 5 requires the photo. A step outside 1–5, including an
     * unparseable value that becomes 0, does nothing.
     */
    public void onNextClick(View view) {
        int currentStep;
        try {
            currentStep = Integer.parseInt(tvPageNumber.getText().toString().trim());
        } catch (Exception e) {
            currentStep = 0;
        }

        int nextStep = currentStep + 1;
        Boolean validation = true;

        if (currentStep == 1) {
            if (InputUtils.textEquals(txtAadharNumber, "")) {
                validation = false;
                AppUtils.showToast(Profile.this, getResources().getString(R.string.please_enter_aadhar_number));
            } else if (InputUtils.getTextLength(txtAadharNumber) != 12) {
                validation = false;
                AppUtils.showToast(Profile.this, getResources().getString(R.string.please_enter_valid_aadhar_number));
            }
        } else if (currentStep == 2) {
            // An ImageView counts as uploaded when it holds any drawable, whether cropped here or
            // downloaded by a load task. Removing an image clears the drawable, so this check
            // fails again.
            if (ivUploadAadhar.getDrawable() == null) {
                validation = false;
                AppUtils.showToast(Profile.this, getResources().getString(R.string.please_upload_front_side_of_aadhaar_card));
            } else if (ivUploadAadharBack.getDrawable() == null) {
                validation = false;
                AppUtils.showToast(Profile.this, getResources().getString(R.string.please_upload_back_side_of_aadhaar_card));
            }
        } else if (currentStep == 3) {
            if (InputUtils.textEquals(txtPANNumber, "")) {
                validation = false;
                AppUtils.showToast(Profile.this, getResources().getString(R.string.please_enter_pan_number));
            } else if (!AppUtils.isValidPan(txtPANNumber.getText().toString().trim())) {
                validation = false;
                AppUtils.showToast(Profile.this, getResources().getString(R.string.please_enter_valid_pan_number));
            }
        } else if (currentStep == 4) {
            if (ivUploadPAN.getDrawable() == null) {
                validation = false;
                AppUtils.showToast(Profile.this, getResources().getString(R.string.please_upload_pan_card));
            }
        } else if (currentStep == 5) {
            if (ivUploadPhoto.getDrawable() == null) {
                validation = false;
                AppUtils.showToast(Profile.this, getResources().getString(R.string.please_upload_photo));
            }
            // On the last step, a passing check fires btnUpdate's click handler instead of
            // advancing, so the full form validation and upload run and showStep(6) is never
            // reached.
            if (validation) {
                btnUpdate.performClick();
                return;
            }
        } else {
            return;
        }

        if (validation) {
            showStep(nextStep);
        }
    }

    public void onPreviousClick(View view) {
        int currentStep;
        try {
            currentStep = Integer.parseInt(tvPageNumber.getText().toString().trim());
        } catch (Exception e) {
            currentStep = 0;
        }
        // Previous on step 1 shows step 1 again; from step 4 it shows step 3.
        int previousStep = (currentStep == 1) ? 1 : currentStep - 1;
        showStep(previousStep);
    }

    /**
     * Creates an empty, uniquely named JPEG file in the app's external Pictures directory;
     * createTempFile adds a random part after the IMG_yyyyMMdd_HHmmss prefix. The path is stored
     * because the request-101 branch of onActivityResult reopens the capture by this path and does
     * not read the result intent.
     */
    public final File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "IMG_" + timeStamp;
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Shrinks a bitmap to the box for its type and re-encodes it as JPEG until it meets the
     * kilobyte limit. Types other than AADHAAR, PAN and PHOTO fall back to 200×150 pixels and 100
     * KB.
     */
    public final byte[] compressBitmap(Bitmap bitmap, String imageType) {
        int maxSizeKb;
        int maxWidth;
        int maxHeight;

        if (imageType.equals("AADHAAR")) {
            maxSizeKb = aadhaar_max_size_kb;
            maxWidth = aadhaar_max_width;
            maxHeight = aadhaar_max_height;
        } else if (imageType.equals("PAN")) {
            maxSizeKb = pan_max_size_kb;
            maxWidth = pan_max_width;
            maxHeight = pan_max_height;
        } else if (imageType.equals("PHOTO")) {
            maxSizeKb = photo_max_size_kb;
            maxWidth = photo_max_width;
            maxHeight = photo_max_height;
        } else {
            maxWidth = 200;
            maxHeight = 150;
            maxSizeKb = 100;
        }

        // When either side is too large, the image is stretched to exactly the maximum box without
        // keeping its aspect ratio. For example, an AADHAAR bitmap of 1000×700 becomes 400×200,
        // while 300×150 is left unchanged.
        if (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight) {
            bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, maxHeight, true);
        }

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The first encoding uses quality 100; the loop below runs only if that result is over the
        // limit.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);

        int quality = 90;

        // The test uses whole kilobytes from integer division, so a 205,700-byte result (200 after
        // dividing by 1024) passes a 200 KB limit. Each round re-encodes the same scaled bitmap at
        // quality 90, then 80, then 70, and so on.
        while (byteArrayOutputStream.toByteArray().length / 1024 > maxSizeKb) {
            byteArrayOutputStream.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
            quality -= 10;
        }

        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Each upload handler records which document is being captured in pending_image_type, then
     * opens the shared source dialog. The value is compared against the same string resources when
     * the crop result returns.
     */
    public void onAadhaarUploadClick(View view) {
        pending_image_type = getResources().getString(R.string.upload_aadhar);
        showImageSourceDialog();
    }

    public void onAadhaarBackUploadClick(View view) {
        pending_image_type = getResources().getString(R.string.upload_aadhaar_back);
        showImageSourceDialog();
    }

    /**
     * Offers to remove or change the front Aadhaar image. Remove clears the preview and shows the
     * upload prompt again, so step 2's check fails until a new image is added. Change dismisses
     * the dialog and taps the prompt layout in code, so that layout's own click handler runs.
     */
    public void onAadhaarImageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.remove_photo_menu, null);
        TextView tvRemoveImage = dialogView.findViewById(R.id.tvRemoveImage);
        TextView tvChangeImage = dialogView.findViewById(R.id.tvChangeImage);

        builder.setView(dialogView);

        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        tvRemoveImage.setOnClickListener(v -> {
            dialog.dismiss();
            ivUploadAadhar.setImageDrawable(null);
            aadhaar_layout.setVisibility(View.VISIBLE);
        });

        tvChangeImage.setOnClickListener(v -> {
            dialog.dismiss();
            aadhaar_layout.performClick();
        });

        ViewUtils.applyClickEffect(tvRemoveImage, tvChangeImage);
    }

    /**
     * Same remove-or-change menu for the back Aadhaar image, tied to ivUploadAadharBack and
     * aadhaar_layout_back.
     */
    public void onAadhaarBackImageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.remove_photo_menu, null);
        TextView tvRemoveImage = dialogView.findViewById(R.id.tvRemoveImage);
        TextView tvChangeImage = dialogView.findViewById(R.id.tvChangeImage);

        builder.setView(dialogView);

        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        tvRemoveImage.setOnClickListener(v -> {
            dialog.dismiss();
            ivUploadAadharBack.setImageDrawable(null);
            aadhaar_layout_back.setVisibility(View.VISIBLE);
        });

        tvChangeImage.setOnClickListener(v -> {
            dialog.dismiss();
            aadhaar_layout_back.performClick();
        });

        ViewUtils.applyClickEffect(tvRemoveImage, tvChangeImage);
    }

    /**
     * Starts the capture flow for the PAN card, using the upload_pan resource as the pending type.
     */
    public void onPANUploadClick(View view) {
        pending_image_type = getResources().getString(R.string.upload_pan);
        showImageSourceDialog();
    }

    /**
     * Same remove-or-change menu for the PAN image; removing it makes step 4's check fail again.
     */
    public void onPANImageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.remove_photo_menu, null);
        TextView tvRemoveImage = dialogView.findViewById(R.id.tvRemoveImage);
        TextView tvChangeImage = dialogView.findViewById(R.id.tvChangeImage);

        builder.setView(dialogView);

        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        tvRemoveImage.setOnClickListener(v -> {
            dialog.dismiss();
            ivUploadPAN.setImageDrawable(null);
            pan_layout.setVisibility(View.VISIBLE);
        });

        tvChangeImage.setOnClickListener(v -> {
            dialog.dismiss();
            pan_layout.performClick();
        });

        ViewUtils.applyClickEffect(tvRemoveImage, tvChangeImage);
    }

    /**
     * Starts the capture flow for the photo. The upload_photo resource also selects the portrait
     * crop ratio in onActivityResult.
     */
    public void onPhotoUploadClick(View view) {
        pending_image_type = getResources().getString(R.string.upload_photo);
        showImageSourceDialog();
    }

    /**
     * Same remove-or-change menu for the photo; removing it makes step 5's check fail again.
     */
    public void onPhotoImageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.remove_photo_menu, null);
        TextView tvRemoveImage = dialogView.findViewById(R.id.tvRemoveImage);
        TextView tvChangeImage = dialogView.findViewById(R.id.tvChangeImage);

        builder.setView(dialogView);

        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        tvRemoveImage.setOnClickListener(v -> {
            dialog.dismiss();
            ivUploadPhoto.setImageDrawable(null);
            photo_layout.setVisibility(View.VISIBLE);
        });

        tvChangeImage.setOnClickListener(v -> {
            dialog.dismiss();
            photo_layout.performClick();
        });

        ViewUtils.applyClickEffect(tvRemoveImage, tvChangeImage);
    }

    /**
     * First resets all five indicators, the four connector lines, the content layouts and both
     * buttons to their idle state, then marks the requested step. Earlier steps get a check icon
     * and a coloured line after them; the current step gets a filled circle and its visible
     * layout. For example, step 3 checks steps 1 and 2 and colours view1 and view2. A value
     * outside 1–5 leaves everything reset, with both buttons disabled.
     */
    public final void showStep(int step) {
        imageView1.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        imageView2.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        imageView3.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        imageView4.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        imageView5.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);

        view1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));
        view2.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));
        view3.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));
        view4.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));

        textView1.setTextColor(ContextCompat.getColor(this, R.color.gray));
        textView2.setTextColor(ContextCompat.getColor(this, R.color.gray));
        textView3.setTextColor(ContextCompat.getColor(this, R.color.gray));
        textView4.setTextColor(ContextCompat.getColor(this, R.color.gray));
        textView5.setTextColor(ContextCompat.getColor(this, R.color.gray));

        layout1.setVisibility(View.GONE);
        layout2.setVisibility(View.GONE);
        layout3.setVisibility(View.GONE);
        layout4.setVisibility(View.GONE);
        layout5.setVisibility(View.GONE);

        btnPrevious.setEnabled(false);
        btnNext.setEnabled(false);
        btnNext.setText(R.string.next);

        // The Next and Previous handlers parse this text back, so it must stay a plain integer
        // string.
        tvPageNumber.setText(String.valueOf(step));

        if (step == 1) {
            imageView1.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            textView1.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            layout1.setVisibility(View.VISIBLE);
            btnPrevious.setEnabled(false);
            btnNext.setEnabled(true);
            btnNext.setText(R.string.next);
        } else if (step == 2) {
            imageView2.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            textView2.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            layout2.setVisibility(View.VISIBLE);
            btnPrevious.setEnabled(true);
            btnNext.setEnabled(true);
            btnNext.setText(R.string.next);

            view1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            imageView1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        } else if (step == 3) {
            imageView3.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            textView3.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            layout3.setVisibility(View.VISIBLE);
            btnPrevious.setEnabled(true);
            btnNext.setEnabled(true);
            btnNext.setText(R.string.next);

            view1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            view2.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));

            imageView1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            imageView2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        } else if (step == 4) {
            imageView4.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            textView4.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            layout4.setVisibility(View.VISIBLE);
            btnPrevious.setEnabled(true);
            btnNext.setEnabled(true);
            btnNext.setText(R.string.next);

            view1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            view2.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            view3.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));

            imageView1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            imageView2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            imageView3.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        } else if (step == 5) {
            imageView5.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            textView5.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            layout5.setVisibility(View.VISIBLE);
            btnPrevious.setEnabled(true);
            btnNext.setEnabled(true);
            // On the last step the Next button carries the update label, matching onNextClick,
            // which submits here instead of advancing.
            btnNext.setText(R.string.update);

            view1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            view2.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            view3.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            view4.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));

            imageView1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            imageView2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            imageView3.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            imageView4.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        }

    }

    /**
     * Asks whether to take a photo or pick one from the gallery. If the needed permission is
     * already granted the action starts at once; otherwise permission is requested, and
     * onRequestPermissionsResult starts the action once it is granted.
     */
    public final void showImageSourceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.photo_menu, null);
        TextView tvTakePhoto = dialogView.findViewById(R.id.tvTakePhoto);
        TextView tvSelectImage = dialogView.findViewById(R.id.tvSelectImage);

        builder.setView(dialogView);

        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        tvTakePhoto.setOnClickListener(v -> {
            dialog.dismiss();
            if (ContextCompat.checkSelfPermission(Profile.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                launchCamera();
            } else {
                if (Profile.this.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    ActivityCompat.requestPermissions(Profile.this, new String[]{Manifest.permission.CAMERA}, requestCamera);
                } else {
                    ActivityCompat.requestPermissions(Profile.this, new String[]{Manifest.permission.CAMERA}, requestCamera);
                }
            }
        });
        tvSelectImage.setOnClickListener(v -> {
            dialog.dismiss();
            // Android 13 (TIRAMISU) and later use READ_MEDIA_IMAGES for gallery access, while
            // older versions use READ_EXTERNAL_STORAGE. The picker always uses request code 100,
            // whether it starts here or after a grant.
            String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    ? Manifest.permission.READ_MEDIA_IMAGES
                    : Manifest.permission.READ_EXTERNAL_STORAGE;
            if (ContextCompat.checkSelfPermission(Profile.this, permission) == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 100);
            } else {
                if (Profile.this.shouldShowRequestPermissionRationale(permission)) {
                    ActivityCompat.requestPermissions(Profile.this, new String[]{permission}, requestPermission);
                } else {
                    ActivityCompat.requestPermissions(Profile.this, new String[]{permission}, requestPermission);
                }
            }
        });
        ViewUtils.applyClickEffect(tvTakePhoto, tvSelectImage);
    }

    /**
     * Starts a capture only when some app can handle ACTION_IMAGE_CAPTURE and the output file
     * could be created; otherwise nothing happens and no message is shown. The file is shared
     * through a FileProvider whose authority is the package name plus ".provider", which has to
     * match the provider the app declares.
     */
    public final void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (photoFile != null) {
                Uri photoUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", photoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(intent, 101);
            }
        }
    }

    /**
     * Ignores error results. An INVALID_PINCODE code shows a toast; any other reply is parsed as
     * JSON, and its taluka, district and state fill the address fields, leaving the city
     * untouched. If a key is missing, getString throws, and fields set before it keep their new
     * values: with taluka present but district missing, only the taluka changes.
     */
    @Override
    public final void onResult(String response, boolean isError) {
        if (!isError) {
            if (response.equals(ResponseCode.INVALID_PINCODE.toString())) {
                AppUtils.showToast(Profile.this, getResources().getString(R.string.invalid_pincode));
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    txtTaluka.setText(jsonObject.getString("taluka"));
                    txtDistrict.setText(jsonObject.getString("district"));
                    txtState.setText(jsonObject.getString("state"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Gallery (100) and camera (101) results are both sent to the crop activity, and the crop
     * result then becomes the preview. A cancelled pick or capture, or any other request code,
     * returns without action.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The crop ratio starts at 700:500 and one side is raised to 1000. The photo gets 700:1000
        // (portrait); every other document gets 1000:500 (2:1 landscape).
        int width = 700;
        int height = 500;
        CropImage.ActivityBuilder cropImage;

        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            Uri imageUri = data.getData();
            if (pending_image_type.equals(getResources().getString(R.string.upload_photo))) {
                height = 1000;
            } else {
                width = 1000;
            }
            cropImage = CropImage.activity(imageUri);
        } else if (requestCode == 101 && resultCode == RESULT_OK) {
            // The camera wrote to the file at currentPhotoPath, so the URI is built from that path
            // and the result intent is not read.
            Uri imageUri = Uri.fromFile(new File(currentPhotoPath));
            if (pending_image_type.equals(getResources().getString(R.string.upload_photo))) {
                height = 1000;
            } else {
                width = 1000;
            }
            cropImage = CropImage.activity(imageUri);
        } else {
            // The crop result is read even on failure so that an error code can print its
            // exception.
            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                CropImageView.CropResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    try {
                        Uri resultUri = result.getUri();
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                        if (bitmap != null) {
                            View uploadLayout = null;
                            // Each document's crop is downscaled to its fixed box when either side
                            // exceeds it, then shown. For example, a 1000×500 Aadhaar crop becomes
                            // 400×200. If pending_image_type matches none of the four resources,
                            // the bitmap is dropped and no prompt is hidden.
                            if (pending_image_type.equals(getResources().getString(R.string.upload_aadhar))) {
                                Bitmap scaled = bitmap.getWidth() > aadhaar_max_width || bitmap.getHeight() > aadhaar_max_height
                                        ? Bitmap.createScaledBitmap(bitmap, aadhaar_max_width, aadhaar_max_height, true) : bitmap;
                                ivUploadAadhar.setImageBitmap(scaled);
                                uploadLayout = aadhaar_layout;
                            } else if (pending_image_type.equals(getResources().getString(R.string.upload_aadhaar_back))) {
                                Bitmap scaled = bitmap.getWidth() > aadhaar_max_width || bitmap.getHeight() > aadhaar_max_height
                                        ? Bitmap.createScaledBitmap(bitmap, aadhaar_max_width, aadhaar_max_height, true) : bitmap;
                                ivUploadAadharBack.setImageBitmap(scaled);
                                uploadLayout = aadhaar_layout_back;
                            } else if (pending_image_type.equals(getResources().getString(R.string.upload_pan))) {
                                Bitmap scaled = bitmap.getWidth() > pan_max_width || bitmap.getHeight() > pan_max_height
                                        ? Bitmap.createScaledBitmap(bitmap, pan_max_width, pan_max_height, true) : bitmap;
                                ivUploadPAN.setImageBitmap(scaled);
                                uploadLayout = pan_layout;
                            } else if (pending_image_type.equals(getResources().getString(R.string.upload_photo))) {
                                Bitmap scaled = bitmap.getWidth() > photo_max_width || bitmap.getHeight() > photo_max_height
                                        ? Bitmap.createScaledBitmap(bitmap, photo_max_width, photo_max_height, true) : bitmap;
                                ivUploadPhoto.setImageBitmap(scaled);
                                uploadLayout = photo_layout;
                            }
                            if (uploadLayout != null) {
                                uploadLayout.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    result.getError().printStackTrace();
                }
                // Cleared after every crop result, successful or not, so a later crop cannot land
                // in the wrong ImageView.
                pending_image_type = "";
            }
            return;
        }

        // Auto-zoom is turned off and the aspect ratio fixed before the crop activity opens; its
        // result comes back to this method under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        cropImage.setAutoZoomEnabled(false);
        cropImage.setAspectRatio(width, height);
        cropImage.start(this);
    }

    /**
     * Resumes the action that asked for permission: the camera for requestCamera, the gallery
     * picker for requestPermission. A denial, or an empty result array from a cancelled request,
     * shows a permission-denied toast.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == requestCamera) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchCamera();
            } else {
                AppUtils.showToast(this, getResources().getString(R.string.permission_denied));
            }
        } else if (requestCode == requestPermission) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 100);
            } else {
                AppUtils.showToast(this, getResources().getString(R.string.permission_denied));
            }
        }
    }

    /**
     * Wraps the progress dialog shown while the profile upload runs. Constructing an instance
     * creates the dialog and shows it immediately.
     */
    public final class ProgressDialogHelper {
        public Dialog dialog;
        /** The screen this dialog belongs to; the request and its listeners read the form through it. */
        public final Profile activity = Profile.this;

        public ProgressDialogHelper() {
            if (dialog == null) {
                dialog = new Dialog(Profile.this);
                dialog.setContentView(R.layout.progress_dialog);
                // The dialog is not cancelable, so Back cannot dismiss it while the upload runs.
                dialog.setCancelable(false);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialog.show();
        }

        /**
         * Dismisses the dialog only if it exists and is showing. Any exception from dismiss is
         * printed rather than rethrown, so callers need no guard of their own.
         */
        public static void dismissDialog(ProgressDialogHelper dialogHelper) {
            if (dialogHelper.dialog != null && dialogHelper.dialog.isShowing()) {
                try {
                    dialogHelper.dialog.dismiss();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Used by the load tasks' finally blocks. When opening the stream fails, in is still null and
     * the close is skipped.
     */
    private static void closeStream(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads the stored photo off the main thread and shows it.
     * FirebasePerfUrlConnection.openStream opens the URL the way URL.openStream does, while
     * recording network timing for Firebase Performance Monitoring. Any exception, or data that
     * does not decode, yields null, and onPostExecute then shows the upload prompt that onRefresh
     * hid.
     */
    public final class PhotoLoadTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        public final Bitmap doInBackground(String... strings) {
            String photo_link = strings[0];
            InputStream in = null;
            Bitmap photo = null;

            try {
                in = FirebasePerfUrlConnection.openStream(new URL(photo_link));
                // BitmapFactory.decodeStream returns null for data it cannot decode, so the prompt
                // reappears without an exception.
                photo = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeStream(in);
            }

            return photo;
        }

        @Override
        public final void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                ivUploadPhoto.setImageBitmap(result);
            } else {
                photo_layout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same download-and-show flow for the stored PAN image, falling back to pan_layout when no
     * bitmap is returned.
     */
    public final class PanLoadTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        public final Bitmap doInBackground(String... strings) {
            String pan_link = strings[0];
            InputStream in = null;
            Bitmap photo = null;

            try {
                in = FirebasePerfUrlConnection.openStream(new URL(pan_link));
                photo = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeStream(in);
            }

            return photo;
        }

        @Override
        public final void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                ivUploadPAN.setImageBitmap(result);
            } else {
                pan_layout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same download-and-show flow for the front Aadhaar image, falling back to aadhaar_layout when
     * no bitmap is returned.
     */
    public final class AadhaarLoadTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        public final Bitmap doInBackground(String... strings) {
            String aadhaar_link = strings[0];
            InputStream in = null;
            Bitmap photo = null;

            try {
                in = FirebasePerfUrlConnection.openStream(new URL(aadhaar_link));
                photo = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeStream(in);
            }

            return photo;
        }

        @Override
        public final void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                ivUploadAadhar.setImageBitmap(result);
            } else {
                aadhaar_layout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same download-and-show flow for the back Aadhaar image, falling back to aadhaar_layout_back
     * when no bitmap is returned.
     */
    public final class AadhaarBackLoadTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        public final Bitmap doInBackground(String... strings) {
            String aadhaar_link = strings[0];
            InputStream in = null;
            Bitmap photo = null;

            try {
                in = FirebasePerfUrlConnection.openStream(new URL(aadhaar_link));
                photo = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeStream(in);
            }

            return photo;
        }

        @Override
        public final void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                ivUploadAadharBack.setImageBitmap(result);
            } else {
                aadhaar_layout_back.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Both success and a REQUEST_REDIRECT response close this screen and open
     * MoneyTransferRequest; any other failure returns with no message from this method. Calling
     * finish before startActivity only marks this activity to close, so the new one still starts.
     */
    @Override
    public final void onComplete(boolean status, String response) {
        Intent intent;
        if (status) {
            finish();
            intent = new Intent(Profile.this, MoneyTransferRequest.class);
        } else if (response.equals(ResponseCode.REQUEST_REDIRECT.toString())) {
            finish();
            intent = new Intent(Profile.this, MoneyTransferRequest.class);
        } else {
            return;
        }
        // The receiving screen gets the request type read from the launching intent and the raw
        // response string.
        intent.putExtra("RequestType", request_type);
        intent.putExtra("Response", response);
        startActivity(intent);

    }


}
