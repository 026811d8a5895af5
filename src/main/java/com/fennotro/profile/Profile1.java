/*
 * Runs a profile and KYC screen. It fills a tabbed form from AppUtils.currentUser, walks the user
 * through a six-step document wizard, and submits the whole profile with a Volley request once
 * validateForm passes. The current wizard step is kept only as the text of pageNumber: showStep
 * writes it, and onNextClick and onPreviousClick parse it back. Document images come from the
 * camera or the gallery, go through the cropper and land in one of five ImageViews, chosen by the
 * shared imageUploadType string; images already stored are downloaded by five AsyncTask loaders.
 * Pincode lookup and the eKYC OTP exchange share one onResult callback that branches on
 * requestType, and validateForm will not pass until a location fix has replaced the 0.0 defaults.
 */
package com.fennotro.profile;

import android.Manifest;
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.OrderCode;
import app.core.RefreshListener;
import app.core.ResponseCode;
import app.core.SessionHelper;
import app.core.ViewUtils;
import app.payment.response.ServerResponseHandler;
import app.profile.listeners.CloseDialogClickListener;
import app.profile.listeners.DismissProfile1DialogClickListener;
import app.profile.listeners.OtpVerifyClickListener;
import app.profile.listeners.ProfileDateSetListener;
import app.profile.listeners.Profile1SubmitClickListener;
import app.profile.listeners.TreeSetCallbacks;

import com.android.volley.Request;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.mukesh.OtpView;
import com.fennotro.shreerecharge.R;
import com.theartofdev.edmodo.cropper.CropImageView;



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
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.DeviceUtils;
import app.util.InputUtils;
import app.util.NoOpTaskListener;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.theartofdev.edmodo.cropper.CropImage;

/**
 * Implements RefreshListener and ApiResponseListener. onRefresh repopulates the form and onResult
 * handles the pincode and OTP replies. Nearly every view is a public field bound once in onCreate,
 * so the other methods rely on onCreate having bound them first.
 */
public class Profile1 extends AppCompatActivity implements RefreshListener, ApiResponseListener {

    /**
     * Holds three tabs that onCreate adds in a fixed order, so index 0 is personal, 1 is address
     * and 2 is KYC. validateForm and onRefresh switch to these indices to show the field at fault
     * or the KYC section.
     */
    public TabHost tabHost;
    public TextInputEditText txtUserType, txtFirstName, txtLastName, txtAddress, txtBirthDate, txtPinCode, txtCity, txtDistrict, txtState, txtCountry, txtEmailID,
            txtMobileNumber, txtAadharNumber, txtPANNumber, txtTaluka, txtBussinessName, txtGSTNumber;
    public Button btnUpdate;
    public ImageView ivUploadAadhar, ivUploadAadharBack, ivUploadPAN, ivUploadBankDocument, ivUploadPhoto;
    public static final int DEFAULT_ARG = 0;
    /**
     * Recreated on each fetchLocation call. The previous client's callback is removed before the
     * new client is made, and onDestroy removes the current one, so this activity keeps at most
     * one update stream running.
     */
    public FusedLocationProviderClient fusedLocationClient;
    public LocationCallback locationCallback;
    /**
     * Both start at 0.0, and validateForm reads an exact 0.0 pair as no fix yet. The location
     * callback overwrites them with the device fix, and the photo crop result writes them into
     * tvLocation as "latitude,longitude".
     */
    public Double longitude = 0.0, latitude = 0.0;
    public TextInputLayout txtIpEmail;
    public LinearLayout aadhaarLayout, panLayout, photoLayout, aadhaarBackLayout, bankDocumentLayout;
    public TextView pageNumber, tvLocation, tvTime, tveKYCVerified;
    public ImageView imageView1, imageView2, imageView3, imageView4, imageView5, imageView6;
    public View view1, view2, view3, view4, view5;
    public TextView textView1, textView2, textView3, textView4, textView5, textView6;
    public LinearLayout layout1, layout2, layout3, layout4, layout5, layout6;
    public Button btnPrevious, btnNext;
    /**
     * Values that requestType can hold. onResult compares requestType against them to decide
     * whether a reply belongs to the pincode lookup, the OTP send or the OTP verify.
     */
    public final Integer REQUEST_PINCODE = 1;
    public final Integer REQUEST_SEND_OTP = 2;
    public final Integer REQUEST_VERIFY_OTP = 3;
    /**
     * Starts at 0, which matches no branch in onResult, so a reply that arrives before any type is
     * set is ignored. The pincode watcher sets it to REQUEST_PINCODE just before sending.
     */
    public Integer requestType = 0;
    /**
     * onRefresh sets the five upload flags to true only when it finds the KYC status locked.
     * pincodeEnabled starts false, so the pincode that onRefresh writes on its first run does not
     * itself start a lookup; it becomes true right after that fill.
     */
    public Boolean uploadAadharFile = false, uploadPANFile = false, uploadPhotoFile = false, uploadAadharBackFile = false, uploadBankDocumentFile = false, pincodeEnabled = false, is_kyc_view = false;
    /**
     * Holds the string-resource text of the document being captured. The upload click handlers set
     * it before the camera or gallery opens, openCamera and the crop result compare it with the
     * same resource strings to pick the target, and the crop branch resets it to an empty string.
     */
    public String imageUploadType = "";
    /**
     * Kept so that a successful OTP verification in onResult can dismiss the dialog that opened
     * when the OTP was sent. It stays null until the first successful send.
     */
    public AlertDialog ekycOTPDialog = null;

    /**
     * Downloads one stored image, whose full URL is params[0], and shows it in ivUploadAadhar. The
     * four loaders below do the same for their own ImageView and upload layout. Any failure gives
     * null instead of an exception, and onPostExecute then shows again the upload layout that
     * onRefresh hid before starting the download.
     */
    public final class AadhaarLoader extends AsyncTask { // Download Aadhaar Front Image From Server
        @Override
        public final Object doInBackground(Object[] params) {
            Bitmap img = null;
            String str_url = (String) params[0];
            try {
                URL url = new URL(str_url);
                try (InputStream in = FirebasePerfUrlConnection.openStream(url)) {
                    // decodeStream returns null when the bytes are not an image it can decode, and
                    // onPostExecute treats that the same as a failed download.
                    img = BitmapFactory.decodeStream(in);
                }
            } catch(Exception ex){
                // A malformed URL or any I/O error ends up here and leaves img null.
                ex.printStackTrace();
            }
            return img;
        }

        @Override
        public final void onPostExecute(Object o){
            super.onPostExecute(o);
            Bitmap img = (Bitmap) o;
            if(img != null) {
                ivUploadAadhar.setImageBitmap(img);
            } else {
                aadhaarLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same download-and-show steps as AadhaarLoader, aimed at ivUploadAadharBack and, on failure,
     * at aadhaarBackLayout.
     */
    public final class AadhaarBackLoader extends AsyncTask { // Download Aadhaar Back Image From Server
        @Override
        public final Object doInBackground(Object[] params) {
            Bitmap img = null;
            String str_url = (String) params[0];
            try {
                URL url = new URL(str_url);
                try (InputStream in = FirebasePerfUrlConnection.openStream(url)) {
                    img = BitmapFactory.decodeStream(in);
                }
            } catch(Exception ex){
                ex.printStackTrace();
            }
            return img;
        }

        @Override
        public final void onPostExecute(Object o){
            super.onPostExecute(o);
            Bitmap img = (Bitmap) o;
            if(img != null) {
                ivUploadAadharBack.setImageBitmap(img);
            } else {
                aadhaarBackLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same download-and-show steps as AadhaarLoader, aimed at ivUploadPAN and, on failure, at
     * panLayout.
     */
    public final class PanLoader extends AsyncTask { // Download PAN Image From Server
        @Override
        public final Object doInBackground(Object[] params) {
            Bitmap img = null;
            String str_url = (String) params[0];
            try {
                URL url = new URL(str_url);
                try (InputStream in = FirebasePerfUrlConnection.openStream(url)) {
                    img = BitmapFactory.decodeStream(in);
                }
            } catch(Exception ex){
                ex.printStackTrace();
            }
            return img;
        }

        @Override
        public final void onPostExecute(Object o){
            super.onPostExecute(o);
            Bitmap img = (Bitmap) o;
            if(img != null) {
                ivUploadPAN.setImageBitmap(img);
            } else {
                panLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same download-and-show steps as AadhaarLoader, aimed at ivUploadBankDocument and, on
     * failure, at bankDocumentLayout.
     */
    public final class BankDocumentLoader extends AsyncTask { // Download Bank Document Image From Server
        @Override
        public final Object doInBackground(Object[] params) {
            Bitmap img = null;
            String str_url = (String) params[0];
            try {
                URL url = new URL(str_url);
                try (InputStream in = FirebasePerfUrlConnection.openStream(url)) {
                    img = BitmapFactory.decodeStream(in);
                }
            } catch(Exception ex){
                ex.printStackTrace();
            }
            return img;
        }

        @Override
        public final void onPostExecute(Object o){
            super.onPostExecute(o);
            Bitmap img = (Bitmap) o;
            if(img != null) {
                ivUploadBankDocument.setImageBitmap(img);
            } else {
                bankDocumentLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same download-and-show steps as AadhaarLoader, aimed at ivUploadPhoto and, on failure, at
     * photoLayout.
     */
    public final class PhotoLoader extends AsyncTask { // Download Photo Image From Server
        @Override
        public final Object doInBackground(Object[] params) {
            Bitmap img = null;
            String str_url = (String) params[0];
            try {
                URL url = new URL(str_url);
                try (InputStream in = FirebasePerfUrlConnection.openStream(url)) {
                    img = BitmapFactory.decodeStream(in);
                }
            } catch(Exception ex){
                ex.printStackTrace();
            }
            return img;
        }

        @Override
        public final void onPostExecute(Object o){
            super.onPostExecute(o);
            Bitmap img = (Bitmap) o;
            if(img != null) {
                ivUploadPhoto.setImageBitmap(img);
            } else {
                photoLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Copies AppUtils.currentUser into the form. It locks the KYC fields when the stored KYC
     * status calls for it, starts a background download for each stored document image, and jumps
     * to the KYC tab when the launching intent asks. It can run more than once; a later run finds
     * pincodeEnabled already true, so rewriting a 6-character pincode then starts a lookup.
     */
    @Override
    public final void onRefresh() {
        // A type that is null or not a number throws here and leaves user_type at 0. That value
        // matches no case below, so the user type field stays blank.
        int user_type = 0;
        try {
            user_type = Integer.parseInt(AppUtils.currentUser.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        String type = "";
        // Maps the numeric types 1 to 7 to their display strings; for example, 4 becomes the
        // distributor resource. Any other number keeps the empty string.
        switch (user_type) {
            case 1:
                type = getResources().getString(R.string.master_admin);
                break;
            case 2:
                type = getResources().getString(R.string.white_label);
                break;
            case 3:
                type = getResources().getString(R.string.master_distributor);
                break;
            case 4:
                type = getResources().getString(R.string.distributor);
                break;
            case 5:
                type = getResources().getString(R.string.retailer);
                break;
            case 6:
                type = getResources().getString(R.string.customer);
                break;
            case 7:
                type = getResources().getString(R.string.api_user);
                break;
        }

        txtUserType.setText(type);
        txtFirstName.setText(AppUtils.currentUser.getFname());
        txtLastName.setText(AppUtils.currentUser.getLname());
        txtAddress.setText(AppUtils.currentUser.getAddress());
        txtBirthDate.setText(AppUtils.currentUser.getDob());
        txtPinCode.setText(AppUtils.currentUser.getPincode());
        txtCity.setText(AppUtils.currentUser.getCity());
        txtDistrict.setText(AppUtils.currentUser.getDist());
        txtState.setText(AppUtils.currentUser.getState());
        // Country is always written as India, whatever the stored profile holds.
        txtCountry.setText("India");
        txtEmailID.setText(AppUtils.currentUser.getEmail());
        txtMobileNumber.setText(AppUtils.currentUser.getMobile());
        txtAadharNumber.setText(AppUtils.currentUser.getAdhar_no());
        txtPANNumber.setText(AppUtils.currentUser.getPan_no());
        txtTaluka.setText(AppUtils.currentUser.getTaluka());
        txtBussinessName.setText(AppUtils.currentUser.getBusiness_name());
        txtGSTNumber.setText(AppUtils.currentUser.getGst_number());

        // A value equal to the text "null" is treated as absent. The view then keeps what it
        // already shows instead of displaying that text.
        if (!AppUtils.currentUser.getKyc_location().equals("null")) {
            tvLocation.setText(AppUtils.currentUser.getKyc_location());
        }
        if (!AppUtils.currentUser.getKyc_time().equals("null")) {
            tvTime.setText(AppUtils.currentUser.getKyc_time());
        }

        pincodeEnabled = true;

        // onNextClick reads the verified label set here on step 2 to decide whether to open the
        // eKYC confirmation dialog or simply move on.
        if (AppUtils.currentUser.getEkyc_status().equals(OrderCode.ORDER_TWO.toString())){
            tveKYCVerified.setVisibility(View.VISIBLE);
        } else {
            tveKYCVerified.setVisibility(View.GONE);
        }

        // When the KYC status matches, the Aadhaar and PAN number fields and all five image views
        // are disabled and their upload prompts hidden, so the stored documents stay on display.
        if (AppUtils.currentUser.getKyc_status().equals(OrderCode.ORDER_TWO.toString())) {

            /* Aadhar Front */
            uploadAadharFile = true;
            txtAadharNumber.setEnabled(false);
            aadhaarLayout.setVisibility(View.GONE);
            ivUploadAadhar.setEnabled(false);

            /* Aadhaar Back */
            uploadAadharBackFile = true;
            txtAadharNumber.setEnabled(false);
            aadhaarBackLayout.setVisibility(View.GONE);
            ivUploadAadharBack.setEnabled(false);

            /* PAN Image */
            uploadPANFile = true;
            txtPANNumber.setEnabled(false);
            panLayout.setVisibility(View.GONE);
            ivUploadPAN.setEnabled(false);

            /* Photo */
            uploadPhotoFile = true;
            photoLayout.setVisibility(View.GONE);
            ivUploadPhoto.setEnabled(false);

            /* Bank Document */
            uploadBankDocumentFile = true;
            bankDocumentLayout.setVisibility(View.GONE);
            ivUploadBankDocument.setEnabled(false);
        }

        // Each non-blank stored file name is appended to IMAGE_BASE_URL and downloaded. The prompt
        // is hidden first and comes back only if the loader gets no bitmap; a blank name leaves
        // the prompt as it is.
        if (!AppUtils.currentUser.getAdhar_file().trim().equals("")) { // Load Aadhar Front Image From Server
            aadhaarLayout.setVisibility(View.GONE);
            new Profile1.AadhaarLoader().execute(ApiUrls.IMAGE_BASE_URL + AppUtils.currentUser.getAdhar_file());
        }

        if (!AppUtils.currentUser.getAdhar_file_back().trim().equals("")) { // Load Aadhaar Back Image From Server
            aadhaarBackLayout.setVisibility(View.GONE);
            new Profile1.AadhaarBackLoader().execute(ApiUrls.IMAGE_BASE_URL + AppUtils.currentUser.getAdhar_file_back());
        }

        if (!AppUtils.currentUser.getPan_file().trim().equals("")) { // Load PAN Image From Server
            panLayout.setVisibility(View.GONE);
            new Profile1.PanLoader().execute(ApiUrls.IMAGE_BASE_URL + AppUtils.currentUser.getPan_file());
        }

        if (!AppUtils.currentUser.getPhoto_file().trim().equals("")) { // Load Photo From Server
            photoLayout.setVisibility(View.GONE);
            new Profile1.PhotoLoader().execute(ApiUrls.IMAGE_BASE_URL + AppUtils.currentUser.getPhoto_file());
        }

        if (!AppUtils.currentUser.getBank_document().trim().equals("")) { // Load Bank Document Image From Server
            bankDocumentLayout.setVisibility(View.GONE);
            new Profile1.BankDocumentLoader().execute(ApiUrls.IMAGE_BASE_URL + AppUtils.currentUser.getBank_document());
        }

        // An empty email stays editable on a white box. Once an address exists, the field is
        // locked and its box turns light gray.
        if (InputUtils.textEquals(txtEmailID, "")) {
            txtEmailID.setEnabled(true);
            txtIpEmail.setBoxBackgroundColor(Color.WHITE);
        } else {
            txtEmailID.setEnabled(false);
            txtIpEmail.setBoxBackgroundColor(ContextCompat.getColor(this, R.color.light_gray));
        }

        Intent intent = getIntent();
        // The KYC branch needs both extras; is_qr_view is consulted only when they are not both
        // present. In either case, a true value opens tab index 2.
        if (intent.hasExtra("is_kyc_view") && intent.hasExtra("request_type")) {
            is_kyc_view = intent.getBooleanExtra("is_kyc_view", false);
            intent.getIntExtra("request_type", 0);

            if (is_kyc_view) {
                tabHost.setCurrentTab(2);
            }
        } else if (intent.hasExtra("is_qr_view")) {
            Boolean is_qr_view = InputUtils.getBooleanExtra(intent, "is_qr_view", false);
            if (is_qr_view) {
                tabHost.setCurrentTab(2);
            }
        }
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure, which sets an error or
     * shows a message, switches to the tab holding that field and returns false. The location fix
     * is checked before any field, so with no fix no field errors appear and the location dialog
     * opens instead. The GST number is optional: an empty value passes, and any other value must
     * be 15 characters long and pass AppUtils.isValidGst.
     */
    public final Boolean validateForm() {
        Boolean flag = false;

        String GSTNumber = InputUtils.getInputValue(txtGSTNumber);

        // compareTo treats only an exact 0.0 in both values as missing. A fix at latitude 0.0 with
        // a nonzero longitude passes.
        if (longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
            flag = false;
            showLocationDialog();
        } else {
            TextView focusView;
            if (InputUtils.textEquals(txtFirstName, "")) {
                flag = false;
                txtFirstName.setError(getResources().getString(R.string.please_enter_first_name));
                focusView = txtFirstName;
                tabHost.setCurrentTab(0);
                focusView.requestFocus();
            } else if (InputUtils.textEquals(txtLastName, "")) {
                flag = false;
                txtLastName.setError(getResources().getString(R.string.please_enter_last_name));
                focusView = txtLastName;
                tabHost.setCurrentTab(0);
                focusView.requestFocus();
            } else if (InputUtils.textEquals(txtBirthDate, "")) {
                flag = false;
                AppUtils.showMessage(this, getResources().getString(R.string.please_enter_birth_date));
                focusView = txtBirthDate;
                tabHost.setCurrentTab(0);
                focusView.requestFocus();
            } else if (InputUtils.textEquals(txtPinCode, "")) {
                flag = false;
                txtPinCode.setError(getResources().getString(R.string.please_enter_pincode));
                focusView = txtPinCode;
                tabHost.setCurrentTab(1);
                focusView.requestFocus();
            } else if (InputUtils.textEquals(txtAddress, "")) {
                flag = false;
                txtAddress.setError(getResources().getString(R.string.please_enter_address));
                focusView = txtAddress;
                tabHost.setCurrentTab(1);
                focusView.requestFocus();
            } else if (!InputUtils.textEquals(txtPinCode, "") && InputUtils.getTextLength(txtPinCode) != 6) {
                flag = false;
                txtPinCode.setError(getResources().getString(R.string.please_enter_valid_pincode));
                focusView = txtPinCode;
                tabHost.setCurrentTab(1);
                focusView.requestFocus();
            } else if (InputUtils.textEquals(txtCity, "")) {
                flag = false;
                txtCity.setError(getResources().getString(R.string.please_enter_village));
                focusView = txtCity;
                tabHost.setCurrentTab(1);
                focusView.requestFocus();
            } else if (InputUtils.textEquals(txtTaluka, "")) {
                flag = false;
                txtTaluka.setError(getResources().getString(R.string.please_enter_taluka));
                focusView = txtTaluka;
                tabHost.setCurrentTab(1);
                focusView.requestFocus();
            } else if (InputUtils.textEquals(txtDistrict, "")) {
                flag = false;
                txtDistrict.setError(getResources().getString(R.string.please_enter_district));
                focusView = txtDistrict;
                tabHost.setCurrentTab(1);
                focusView.requestFocus();
            } else if (InputUtils.textEquals(txtState, "")) {
                flag = false;
                txtState.setError(getResources().getString(R.string.please_enter_state));
                focusView = txtState;
                tabHost.setCurrentTab(1);
                focusView.requestFocus();
            } else if (InputUtils.textEquals(txtAadharNumber, "")) {
                flag = false;
                AppUtils.showMessage(Profile1.this, getResources().getString(R.string.please_enter_aadhar_number));
                tabHost.setCurrentTab(2);
            } else if (InputUtils.getTextLength(txtAadharNumber) != 12) {
                flag = false;
                AppUtils.showMessage(Profile1.this, getResources().getString(R.string.please_enter_valid_aadhar_number));
                tabHost.setCurrentTab(2);
            } else if (InputUtils.textEquals(txtPANNumber, "")) {
                flag = false;
                AppUtils.showMessage(Profile1.this, getResources().getString(R.string.please_enter_pan_number));
                tabHost.setCurrentTab(2);
            } else if (!AppUtils.isValidPan(txtPANNumber.getText().toString().trim())) {
                flag = false;
                AppUtils.showMessage(Profile1.this, getResources().getString(R.string.please_enter_valid_pan_number));
                tabHost.setCurrentTab(2);
            } else if (!GSTNumber.equals("")) {
                if (GSTNumber.length() == 15 && AppUtils.isValidGst(GSTNumber)) {
                    flag = true;
                } else {
                    flag = false;
                    txtGSTNumber.setError(getResources().getString(R.string.please_enter_valid_gst_number));
                    txtGSTNumber.requestFocus();
                    tabHost.setCurrentTab(0);
                }
            } else {
                flag = true;
            }
        }

        return flag;
    }

    /**
     * Request code 12 brings the answer back to onRequestPermissionsResult, which calls
     * fetchLocation on a grant and reopens the location dialog on a denial. Both rationale
     * branches make the same request, and with the permission already held the fetch starts at
     * once.
     */
    public final void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 12);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 12);
            }
        } else {
            fetchLocation();
        }
    }

    /**
     * Takes a single location fix. The settings check runs first, updates start only if it
     * succeeds, and the callback stops them after the first result. A settings failure that can be
     * resolved launches the system resolution under request code 1, and onActivityResult answers
     * it by calling this method again or by showing the location dialog.
     */
    public final void fetchLocation() {
        // Removing the earlier callback before the client is replaced means repeated calls, such
        // as the retry after a settings resolution, leave no older update stream running.
        if (fusedLocationClient != null && locationCallback != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
        fusedLocationClient = new FusedLocationProviderClient(this);

        SettingsClient settingsClient = new SettingsClient(this);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Location location = locationResult.getLastLocation();
                // Updates are removed on the first result, so each fetchLocation call records only
                // one fix.
                fusedLocationClient.removeLocationUpdates(this).addOnCompleteListener(Profile1.this, new NoOpTaskListener()).addOnSuccessListener(Profile1.this, new TreeSetCallbacks()).addOnFailureListener(Profile1.this, new DeviceUtils());

                // A null location leaves latitude and longitude unchanged. If no earlier fix
                // exists, validateForm still sees 0.0 and asks for location again.
                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else {
                    AppUtils.showMessage(Profile1.this, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        // Asks for high accuracy with a 10000 ms interval and a 5000 ms fastest interval. Because
        // the callback removes itself after the first result, these settings matter only until
        // that result arrives.
        final LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        ArrayList<LocationRequest> locationRequests = new ArrayList<>();
        locationRequests.add(locationRequest);

        // The settings check uses the same high-accuracy request, so it succeeds only when the
        // device settings can serve that request.
        Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(new LocationSettingsRequest.Builder().addAllLocationRequests(locationRequests).build());

        task.addOnSuccessListener(this, new OnSuccessListener() {
            @Override
            public void onSuccess(Object object) {
                LocationSettingsResponse response = (LocationSettingsResponse) object;
                // Listeners registered with the activity run on the main thread, so
                // Looper.myLooper here is the main looper, and the location callback also runs
                // there, where it can show messages.
                fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        });

        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // The failure is cast to ApiException to read its status code. Status codes other
                // than the two handled below give no message.
                int statusCode = ((ApiException) e).getStatusCode();
                switch (statusCode) {
                    // RESOLUTION_REQUIRED carries a resolution the user can accept.
                    // startResolutionForResult shows it, and the answer returns through
                    // onActivityResult with request code 1.
                    case CommonStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException resolvableApiException = (ResolvableApiException) e;
                            resolvableApiException.startResolutionForResult(Profile1.this, 1);
                        } catch (IntentSender.SendIntentException sendIntentException) {
                            AppUtils.showMessage(Profile1.this, getResources().getString(R.string.unable_to_execute_request));
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        String errorMessage = getResources().getString(R.string.gps_not_enabled);
                        AppUtils.showMessage(Profile1.this, errorMessage);
                        break;
                }
            }
        });
    }

    /**
     * Redraws the wizard for one step in two passes. First every indicator is reset to gray, every
     * layout hidden and both buttons disabled. Then the chosen step gets the filled radio icon and
     * its layout, and every step before it gets a check icon and a primary connector. For step 3,
     * imageView1 and imageView2 become check circles, view1 and view2 turn primary, imageView3
     * becomes the filled radio and layout3 shows. The step number is also written into pageNumber,
     * where the Next and Previous handlers read it.
     */
    public final void showStep(int step) {
        imageView1.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        imageView2.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        imageView3.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        imageView4.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        imageView5.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        imageView6.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);

        InputUtils.setBackgroundDrawable(this, R.drawable.horizontal_line_gray, null, view1);
        InputUtils.setBackgroundDrawable(this, R.drawable.horizontal_line_gray, null, view2);
        InputUtils.setBackgroundDrawable(this, R.drawable.horizontal_line_gray, null, view3);
        InputUtils.setBackgroundDrawable(this, R.drawable.horizontal_line_gray, null, view4);
        InputUtils.setBackgroundDrawable(this, R.drawable.horizontal_line_gray, null, view5);

        textView1.setTextColor(ContextCompat.getColor(Profile1.this, R.color.gray));
        textView2.setTextColor(ContextCompat.getColor(Profile1.this, R.color.gray));
        textView3.setTextColor(ContextCompat.getColor(Profile1.this, R.color.gray));
        textView4.setTextColor(ContextCompat.getColor(Profile1.this, R.color.gray));
        textView5.setTextColor(ContextCompat.getColor(Profile1.this, R.color.gray));
        textView6.setTextColor(ContextCompat.getColor(Profile1.this, R.color.gray));

        layout1.setVisibility(View.GONE);
        layout2.setVisibility(View.GONE);
        layout3.setVisibility(View.GONE);
        layout4.setVisibility(View.GONE);
        layout5.setVisibility(View.GONE);
        layout6.setVisibility(View.GONE);

        // Both buttons are disabled before the branches run, so a step outside 1 to 6 leaves no
        // layout visible and neither button usable.
        btnPrevious.setEnabled(false);
        btnNext.setEnabled(false);
        btnNext.setText(R.string.next);

        // pageNumber is the only record of the current step, and any step value passed in is
        // written here, even one outside 1 to 6.
        pageNumber.setText(String.valueOf(step));

        if (step == 1) {
            imageView1.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            textView1.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));

            layout1.setVisibility(View.VISIBLE);

            // Previous stays disabled on step 1, and onPreviousClick also keeps the page at 1, so
            // the buttons cannot move the wizard below the first step.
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

            InputUtils.setBackgroundDrawable(this, R.drawable.horizontal_line_color_primary, null, view1);
            imageView1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        } else if (step == 3) {
            imageView3.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            textView3.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));

            layout3.setVisibility(View.VISIBLE);

            btnPrevious.setEnabled(true);
            btnNext.setEnabled(true);
            btnNext.setText(R.string.next);

            InputUtils.setBackgroundDrawable(this, R.drawable.horizontal_line_color_primary, null, view1);
            InputUtils.setBackgroundDrawable(this, R.drawable.horizontal_line_color_primary, null, view2);
            imageView1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            imageView2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        } else if (step == 4) {
            imageView4.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            textView4.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));

            layout4.setVisibility(View.VISIBLE);

            btnPrevious.setEnabled(true);
            btnNext.setEnabled(true);
            btnNext.setText(R.string.next);

            InputUtils.setBackgroundDrawable(this, R.drawable.horizontal_line_color_primary, null, view1);
            InputUtils.setBackgroundDrawable(this, R.drawable.horizontal_line_color_primary, null, view2);
            InputUtils.setBackgroundDrawable(this, R.drawable.horizontal_line_color_primary, null, view3);
            imageView1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            imageView2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            imageView3.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        } else if (step == 5) {
            imageView5.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            textView5.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));

            layout5.setVisibility(View.VISIBLE);

            btnPrevious.setEnabled(true);
            btnNext.setEnabled(true);
            btnNext.setText(R.string.next);

            InputUtils.setBackgroundDrawable(this, R.drawable.horizontal_line_color_primary, null, view1);
            InputUtils.setBackgroundDrawable(this, R.drawable.horizontal_line_color_primary, null, view2);
            InputUtils.setBackgroundDrawable(this, R.drawable.horizontal_line_color_primary, null, view3);
            InputUtils.setBackgroundDrawable(this, R.drawable.horizontal_line_color_primary, null, view4);
            imageView1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            imageView2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            imageView3.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            imageView4.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        } else if (step == 6) {
            imageView6.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            textView6.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));

            layout6.setVisibility(View.VISIBLE);

            btnPrevious.setEnabled(true);
            btnNext.setEnabled(true);
            // On the last step, Next is relabelled update, and onNextClick on page 6 submits
            // through btnUpdate instead of advancing.
            btnNext.setText(R.string.update);

            InputUtils.setBackgroundDrawable(this, R.drawable.horizontal_line_color_primary, null, view1);
            InputUtils.setBackgroundDrawable(this, R.drawable.horizontal_line_color_primary, null, view2);
            InputUtils.setBackgroundDrawable(this, R.drawable.horizontal_line_color_primary, null, view3);
            InputUtils.setBackgroundDrawable(this, R.drawable.horizontal_line_color_primary, null, view4);
            InputUtils.setBackgroundDrawable(this, R.drawable.horizontal_line_color_primary, null, view5);
            imageView1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            imageView2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            imageView3.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            imageView4.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            imageView5.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        }
    }

    /**
     * The dialog's enable button runs the permission request again. If permission is already
     * granted, that goes straight to fetchLocation. Its cancel button closes it.
     */
    public final void showLocationDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Profile1.this);
        // Not cancelable, so the dialog closes only through its enable or cancel button.
        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setTitle(R.string.please_enable_location);
        alertDialogBuilder.setMessage(R.string.location_is_required_for_login_into_app);

        alertDialogBuilder.setPositiveButton(R.string.enable_location, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestLocationPermission();
            }
        });
        alertDialogBuilder.setNegativeButton(android.R.string.cancel, null);

        AlertDialog locationDialog = alertDialogBuilder.create();

        // An exception thrown by show is printed instead of propagated, so a dialog that cannot be
        // shown does not stop the caller.
        try {
            locationDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a reply only when result_status is false; with true, nothing here runs. The reply is
     * routed by requestType, so that field must hold the matching request type when the reply
     * arrives.
     */
    @Override
    public final void onResult(String result, boolean result_status) {
        if (!result_status) {
            if (requestType.compareTo(REQUEST_PINCODE) == 0) {
                // The pincode reply is either the INVALID_PINCODE code text or a JSON object. All
                // three values are read before any is written, so a reply missing a key throws
                // JSONException and leaves the form untouched.
                if (result.equals(ResponseCode.INVALID_PINCODE.toString())) {
                    AppUtils.showMessage(Profile1.this, getResources().getString(R.string.invalid_pincode));
                } else {
                    try {
                        JSONObject jsonObject_kyc = new JSONObject(result);
                        String taluka = jsonObject_kyc.getString("taluka");
                        String district = jsonObject_kyc.getString("district");
                        String state = jsonObject_kyc.getString("state");

                        txtTaluka.setText(taluka);
                        txtDistrict.setText(district);
                        txtState.setText(state);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestType.compareTo(REQUEST_SEND_OTP) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    String responseStatus = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    // A status of "1" means the OTP was sent: the message is shown and the OTP
                    // dialog opens. Any other status only shows the message. A reply that is not
                    // JSON, or that lacks a key, is caught and printed.
                    if (responseStatus.equals("1")) {
                        AppUtils.showMessage(Profile1.this, message);

                        JSONObject data = jsonObject.getJSONObject("data");
                        // otpReferenceID and hash are read from the data object and go to the
                        // verify listener together with the OTP entry view.
                        String otpReferenceID = data.getString("otpReferenceID");
                        String hash = data.getString("hash");

                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(Profile1.this);
                        alertDialog.setCancelable(false);

                        View mView = LayoutInflater.from(Profile1.this).inflate(R.layout.ekyc_otp_dialog, null);
                        final OtpView otpView = mView.findViewById(R.id.otp_view);
                        final Button btnCancel = mView.findViewById(R.id.btnCancel);
                        final Button btnVerify = mView.findViewById(R.id.btnVerify);
                        alertDialog.setView(mView);

                        ekycOTPDialog = alertDialog.create();
                        ekycOTPDialog.show();

                        btnCancel.setOnClickListener(new DismissProfile1DialogClickListener(Profile1.this));

                        // The lambda sets requestType to REQUEST_VERIFY_OTP; onResult sends a
                        // reply to the verify branch only once that has run.
                        btnVerify.setOnClickListener(new OtpVerifyClickListener<>(Profile1.this, otpView, otpReferenceID, hash, () -> requestType = REQUEST_VERIFY_OTP));

                        ViewUtils.applyClickEffect(btnCancel, btnVerify);
                    } else {
                        AppUtils.showMessage(Profile1.this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(REQUEST_VERIFY_OTP) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    String responseStatus = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    // On success the verified label is shown before btnNext.performClick runs. A
                    // Next handler that checks that label, as onNextClick does on step 2,
                    // therefore advances instead of reopening the eKYC confirmation.
                    if (responseStatus.equals("1")) {
                        AppUtils.showMessage(Profile1.this, message);
                        tveKYCVerified.setVisibility(View.VISIBLE);
                        if (ekycOTPDialog != null) {
                            ekycOTPDialog.dismiss();
                        }

                        btnNext.performClick();
                    } else {
                        // A failed verification hides the label again, so step 2 keeps asking for
                        // eKYC.
                        tveKYCVerified.setVisibility(View.GONE);
                        AppUtils.showMessage(Profile1.this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Request codes: 100 is a gallery pick and 101 a camera capture, and both feed the cropper,
     * whose result comes back under its own request code. 1 is the location settings resolution
     * started in fetchLocation.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) { // Handle Select Image From SDCard
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // Image Cropper library
                    Uri filePath = data.getData();
                    // The crop frame is 1000:500, a 2:1 landscape ratio, for documents, and
                    // 700:1000 portrait for the profile photo. imageUploadType decides which one
                    // applies.
                    int width = 1000;
                    int height = 500;
                    if (imageUploadType.equals(getResources().getString(R.string.upload_photo))) {
                        width = 700;
                        height = 1000;
                    }

                    CropImage.ActivityBuilder cropImage = CropImage.activity(filePath);
                    cropImage.setAutoZoomEnabled(false);
                    cropImage.setAspectRatio(width, height);
                    cropImage.start(this);
                }
            }
        } else if (requestCode == 101) { // Image Captured From Camera
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // Image Cropper library
                    String path = data.getStringExtra("file_path");
                    File file = new File(path);
                    Uri filePath = Uri.fromFile(file);

                    int width = 1000;
                    int height = 500;
                    if (imageUploadType.equals(getResources().getString(R.string.upload_photo))) {
                        width = 700;
                        height = 1000;
                    }

                    CropImage.ActivityBuilder cropImage = CropImage.activity(filePath);
                    cropImage.setAutoZoomEnabled(false);
                    cropImage.setAspectRatio(width, height);
                    cropImage.start(this);
                }
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) { // Handle Cropped Selected Image
            // The crop result is read before resultCode is checked because the error branch needs
            // it as well.
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                try {
                    Uri resultUri = result.getUri();
                    // The cropped image is decoded from its URI. The bitmap goes to the view that
                    // matches imageUploadType, and a type that matches none of the five is
                    // dropped.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                    if(bitmap != null) {
                        if(imageUploadType.equals(getResources().getString(R.string.upload_aadhar))) {
                            ivUploadAadhar.setImageBitmap(bitmap);
                            aadhaarLayout.setVisibility(View.GONE);
                        } else if(imageUploadType.equals(getResources().getString(R.string.upload_aadhaar_back))) {
                            ivUploadAadharBack.setImageBitmap(bitmap);
                            aadhaarBackLayout.setVisibility(View.GONE);
                        } else if(imageUploadType.equals(getResources().getString(R.string.upload_pan))) {
                            ivUploadPAN.setImageBitmap(bitmap);
                            panLayout.setVisibility(View.GONE);
                        } else if (imageUploadType.equals(getResources().getString(R.string.upload_photo))) {
                            ivUploadPhoto.setImageBitmap(bitmap);
                            photoLayout.setVisibility(View.GONE);

                            // Only the photo writes the location and time: tvLocation gets the
                            // current latitude and longitude, and tvTime the device clock as
                            // yyyy-MM-dd HH:mm:ss. The location shown is the fix held when the
                            // crop finished, which can still be 0.0,0.0.
                            tvLocation.setText(latitude + "," + longitude);
                            tvTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                        } else if (imageUploadType.equals(getResources().getString(R.string.upload_bank_passbook_cheque))) {
                            ivUploadBankDocument.setImageBitmap(bitmap);
                            bankDocumentLayout.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) { // crop error
                Throwable error = result.getError();
                error.printStackTrace();
            }

            // Cleared after every crop result, success or not, so each new capture needs an upload
            // click to set the type again.
            imageUploadType = "";
        } else if (requestCode == 1) {
            switch (resultCode) {
                case RESULT_OK:
                    fetchLocation();
                    break;
                case RESULT_CANCELED:
                    showLocationDialog();
                    break;
            }
        }
    }

    /**
     * Validates only the current step, read from pageNumber, and calls showStep(page + 1) when it
     * passes. Step 2 depends on the eKYC label: without it, the handler opens the confirmation
     * dialog and returns, leaving the advance to a later call. Step 6 submits through btnUpdate
     * instead of moving to a seventh step. Text that does not parse leaves page at 0, which
     * matches no step, so nothing happens.
     */
    public void onNextClick(View view) {
        int page = 0;
        try {
            page = Integer.parseInt(pageNumber.getText().toString().trim());
        } catch (Exception e) {
            // page stays 0
        }

        boolean f = false;
        if (page == 1) { // Step 1
            if (InputUtils.textEquals(txtAadharNumber, "")) {
                AppUtils.showMessage(Profile1.this, getResources().getString(R.string.please_enter_aadhar_number));
            } else if (InputUtils.getTextLength(txtAadharNumber) == 12) {
                f = true;
            } else {
                AppUtils.showMessage(Profile1.this, getResources().getString(R.string.please_enter_valid_aadhar_number));
            }
        } else if (page == 2) { // Step 2
            if (InputUtils.textEquals(txtPANNumber, "")) {
                AppUtils.showMessage(Profile1.this, getResources().getString(R.string.please_enter_pan_number));
            } else if (AppUtils.isValidPan(txtPANNumber.getText().toString().trim())) {
                // When the label is hidden, validateForm must pass before the confirmation dialog
                // opens, and it checks the whole form and the location fix, not just this step.
                if (tveKYCVerified.getVisibility() != View.VISIBLE) {
                    // eKYC not verified yet: confirm the details before verification
                    if (validateForm()) {
                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Profile1.this);
                            builder.setCancelable(false);

                            View dialogView = LayoutInflater.from(Profile1.this).inflate(R.layout.ekyc_dialog, null);
                            final TextView tvPANNumber = dialogView.findViewById(R.id.tvPANNumber);
                            final TextView tvAadhaarNumber = dialogView.findViewById(R.id.tvAadhaarNumber);
                            final TextView tvEmail = dialogView.findViewById(R.id.tvEmail);
                            final TextView tvMobileNumber = dialogView.findViewById(R.id.tvMobileNumber);
                            final Button btnCancel = dialogView.findViewById(R.id.btnCancel);
                            final Button btnVerify = dialogView.findViewById(R.id.btnVerify);

                            // The dialog shows trimmed copies of the form values, and the same
                            // TextViews go to Profile1SubmitClickListener together with the
                            // dialog.
                            tvPANNumber.setText(txtPANNumber.getText().toString().trim());
                            tvAadhaarNumber.setText(txtAadharNumber.getText().toString().trim());
                            tvEmail.setText(txtEmailID.getText().toString().trim());
                            tvMobileNumber.setText(txtMobileNumber.getText().toString().trim());

                            builder.setView(dialogView);
                            final AlertDialog dialog = builder.create();
                            dialog.show();

                            btnCancel.setOnClickListener(new CloseDialogClickListener(dialog));
                            btnVerify.setOnClickListener(new Profile1SubmitClickListener(Profile1.this, tvMobileNumber, tvPANNumber, tvEmail, tvAadhaarNumber, dialog));

                            ViewUtils.applyClickEffect(btnCancel, btnVerify);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                }
                f = true;
            } else {
                AppUtils.showMessage(Profile1.this, getResources().getString(R.string.please_enter_valid_pan_number));
            }
        } else if (page == 3) { // Step 3
            // A document counts as present when its ImageView holds any drawable. The remove
            // actions set it to null, which makes this check fail again.
            if (ivUploadAadhar.getDrawable() == null) {
                AppUtils.showMessage(Profile1.this, getResources().getString(R.string.please_upload_front_side_of_aadhaar_card));
            } else if (ivUploadAadharBack.getDrawable() == null) {
                AppUtils.showMessage(Profile1.this, getResources().getString(R.string.please_upload_back_side_of_aadhaar_card));
            } else {
                f = true;
            }
        } else if (page == 4) {
            if (ivUploadPAN.getDrawable() == null) {
                AppUtils.showMessage(Profile1.this, getResources().getString(R.string.please_upload_pan_card));
            } else {
                f = true;
            }
        } else if (page == 5) { // Step 5
            if (ivUploadPhoto.getDrawable() == null) {
                AppUtils.showMessage(Profile1.this, getResources().getString(R.string.please_upload_photo));
            } else {
                f = true;
            }
        } else if (page == 6) { // Step 6
            if (ivUploadBankDocument.getDrawable() == null) {
                AppUtils.showMessage(Profile1.this, getResources().getString(R.string.please_upload_bank_passbook_cheque));
            } else {
                f = true;
            }

            // On the last step, a pass triggers btnUpdate's click and returns before showStep, so
            // the wizard never reaches a seventh step.
            if (f) {
                btnUpdate.performClick();
                return;
            }
        }

        // For example, page 4 with a PAN image set calls showStep(5).
        if (f) {
            showStep(page + 1);
        }
    }

    /**
     * Goes straight to the camera for the profile photo, with no gallery option. Request code 6874
     * returns to onRequestPermissionsResult, which opens the camera on a grant.
     */
    public void onPhotoUploadClick(View view) {
        imageUploadType = getResources().getString(R.string.upload_photo);

        if (ContextCompat.checkSelfPermission(Profile1.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(Profile1.this, new String[]{Manifest.permission.CAMERA}, 6874);
            } else {
                ActivityCompat.requestPermissions(Profile1.this, new String[]{Manifest.permission.CAMERA}, 6874);
            }
        } else {
            openCamera();
        }
    }

    /**
     * Handles the three permission request codes used here: 6874 for the camera, 7844 for reading
     * images and 12 for fine location. An empty grantResults array, as happens when a request is
     * interrupted, counts as a denial.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 6874) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                AppUtils.showMessage(Profile1.this, getResources().getString(R.string.permission_denied));
            }
        } else if (requestCode == 7844) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Once the image permission is granted, the gallery picker opens under request
                // code 100, and its result goes to the cropper.
                startActivityForResult(intent, 100);
            } else {
                AppUtils.showMessage(Profile1.this, getResources().getString(R.string.permission_denied));
            }
        } else if (requestCode == 12) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                fetchLocation();
            } else {
                showLocationDialog();
            }
        }
    }

    /**
     * Passes the launched activity a title, a message and a sample drawable id for the chosen
     * document in the Title, Message and Photo extras. An imageUploadType that matches none of the
     * five leaves empty strings and 0. The result returns under request code 101, and
     * onActivityResult hands its file_path extra to the cropper.
     */
    public final void openCamera() {
        // Opening PhotoCameraActivity for Photo and CameraActivity for KYC Document.

        Intent intent;
        if (imageUploadType.equals(getResources().getString(R.string.upload_photo))) {
            intent = new Intent(Profile1.this, PhotoCameraActivity.class);
        } else {
            intent = new Intent(Profile1.this, CameraActivity.class);
        }

        String title = "";
        String message = "";
        int image = 0;

        if (imageUploadType.equals(getResources().getString(R.string.upload_aadhar))) {
            title = getResources().getString(R.string.aadhaar_card);
            message = getResources().getString(R.string.aadhaar_msg_front);
            image = R.drawable.aadhaar_front;
        } else if (imageUploadType.equals(getResources().getString(R.string.upload_aadhaar_back))) {
            title = getResources().getString(R.string.aadhaar_card);
            message = getResources().getString(R.string.aadhaar_msg_back);
            image = R.drawable.aadhaar_back;
        } else if (imageUploadType.equals(getResources().getString(R.string.upload_pan))) {
            title = getResources().getString(R.string.pan_card);
            message = getResources().getString(R.string.pan_msg);
            image = R.drawable.sample_pan_card;
        } else if (imageUploadType.equals(getResources().getString(R.string.upload_photo))) {
            title = getResources().getString(R.string.photo);
            message = getResources().getString(R.string.photo_msg);
            image = R.drawable.sample_photo;
        } else if (imageUploadType.equals(getResources().getString(R.string.upload_bank_passbook_cheque))) {
            title = getResources().getString(R.string.bank_passbook_cheque);
            message = getResources().getString(R.string.bank_passbook_msg);
            image = R.drawable.cheque;
        }

        intent.putExtra("Title", title);
        intent.putExtra("Message", message);
        intent.putExtra("Photo", image);
        startActivityForResult(intent, 101);
    }

    /**
     * Offers to remove or change the Aadhaar back image. Remove clears the drawable, which makes
     * the step 3 check fail again, and shows the upload prompt. Change calls performClick on the
     * prompt layout, which runs that layout's own click handler as if it were tapped.
     */
    public void onAadhaarBackImageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Profile1.this);
        View view1 = LayoutInflater.from(Profile1.this).inflate(R.layout.remove_photo_menu, null);
        final TextView tvRemove = (TextView) view1.findViewById(R.id.tvRemoveImage);
        final TextView tvChange = (TextView) view1.findViewById(R.id.tvChangeImage);

        builder.setView(view1);
        final AlertDialog alertDialog = builder.create();
        // The transparent window background leaves only the inflated menu layout's own background
        // visible.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        alertDialog.show();

        tvRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                ivUploadAadharBack.setImageDrawable(null);
                aadhaarBackLayout.setVisibility(View.VISIBLE);
            }
        });

        tvChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                aadhaarBackLayout.performClick();
            }
        });

        ViewUtils.applyClickEffect(tvRemove, tvChange);
    }

    /**
     * The type must be set before the menu opens, because the camera, gallery and crop results all
     * read it later to pick this document's view.
     */
    public void onAadhaarBackUploadClick(View view) {
        imageUploadType = getResources().getString(R.string.upload_aadhaar_back);
        showPhotoMenu();
    }

    /**
     * Same remove-or-change menu as onAadhaarBackImageClick, acting on ivUploadAadhar and
     * aadhaarLayout.
     */
    public void onAadhaarImageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Profile1.this);
        View view1 = LayoutInflater.from(Profile1.this).inflate(R.layout.remove_photo_menu, null);
        final TextView tvRemove = (TextView) view1.findViewById(R.id.tvRemoveImage);
        final TextView tvChange = (TextView) view1.findViewById(R.id.tvChangeImage);

        builder.setView(view1);
        final AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        alertDialog.show();

        tvRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                ivUploadAadhar.setImageDrawable(null);
                aadhaarLayout.setVisibility(View.VISIBLE);
            }
        });

        tvChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                aadhaarLayout.performClick();
            }
        });

        ViewUtils.applyClickEffect(tvRemove, tvChange);
    }

    /**
     * Sets the Aadhaar front type before the photo menu opens, so the cropped result lands in
     * ivUploadAadhar.
     */
    public void onAadhaarUploadClick(View view) {
        imageUploadType = getResources().getString(R.string.upload_aadhar);
        showPhotoMenu();
    }

    /**
     * Same remove-or-change menu as onAadhaarBackImageClick, acting on ivUploadBankDocument and
     * bankDocumentLayout.
     */
    public void onBankDocumentClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Profile1.this);
        View view1 = LayoutInflater.from(Profile1.this).inflate(R.layout.remove_photo_menu, null);
        final TextView tvRemove = (TextView) view1.findViewById(R.id.tvRemoveImage);
        final TextView tvChange = (TextView) view1.findViewById(R.id.tvChangeImage);

        builder.setView(view1);
        final AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        alertDialog.show();

        tvRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                ivUploadBankDocument.setImageDrawable(null);
                bankDocumentLayout.setVisibility(View.VISIBLE);
            }
        });

        tvChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                bankDocumentLayout.performClick();
            }
        });

        ViewUtils.applyClickEffect(tvRemove, tvChange);
    }

    /**
     * Sets the bank document type, which also picks the cheque sample in openCamera and the 2:1
     * crop frame.
     */
    public void onBankDocumentUploadClick(View view) {
        imageUploadType = getResources().getString(R.string.upload_bank_passbook_cheque);
        showPhotoMenu();
    }

    /**
     * Binds the views, builds the three tabs, applies input filters, and wires the birth date
     * picker and the pincode watcher. It then shows step 1 and starts the location permission
     * flow. showStep(1) must run after the step views are bound, because it is what first writes
     * pageNumber for the Next and Previous handlers.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile1);

        getSupportActionBar().setTitle(R.string.profile);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tabHost = findViewById(R.id.tabHost);
        tabHost.setup();

        // Tabs are added in this order, which fixes the indices 0, 1 and 2 that setCurrentTab uses
        // elsewhere.
        TabHost.TabSpec tab1 = tabHost.newTabSpec(getResources().getString(R.string.personal));
        tab1.setContent(R.id.tab1);
        tab1.setIndicator(getResources().getString(R.string.personal));
        tabHost.addTab(tab1);

        TabHost.TabSpec tab2 = tabHost.newTabSpec(getResources().getString(R.string.address));
        tab2.setContent(R.id.tab2);
        tab2.setIndicator(getResources().getString(R.string.address));
        tabHost.addTab(tab2);

        TabHost.TabSpec tab3 = tabHost.newTabSpec(getResources().getString(R.string.kyc));
        tab3.setContent(R.id.tab3);
        tab3.setIndicator(getResources().getString(R.string.kyc));
        tabHost.addTab(tab3);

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
        txtEmailID = findViewById(R.id.txtEmailID);
        txtMobileNumber = findViewById(R.id.txtMobileNumber);
        btnUpdate = findViewById(R.id.btnUpdate);
        txtAadharNumber = findViewById(R.id.txtAadharNumber);
        txtPANNumber = findViewById(R.id.txtPANNumber);
        ivUploadAadhar = findViewById(R.id.ivUploadAadhar);
        ivUploadPAN = findViewById(R.id.ivUploadPAN);
        ivUploadPhoto = findViewById(R.id.ivUploadPhoto);
        ivUploadAadharBack = findViewById(R.id.ivUploadAadharBack);
        aadhaarLayout = findViewById(R.id.aadhaar_layout);
        panLayout = findViewById(R.id.pan_layout);
        photoLayout = findViewById(R.id.photo_layout);
        aadhaarBackLayout = findViewById(R.id.aadhaar_layout_back);
        bankDocumentLayout = findViewById(R.id.bank_document_layout);
        txtIpEmail = findViewById(R.id.txtIpEmail);
        txtTaluka = findViewById(R.id.txtTaluka);
        txtBussinessName = findViewById(R.id.txtBusinessName);
        txtGSTNumber = findViewById(R.id.txtGSTNumber);
        ivUploadBankDocument = findViewById(R.id.ivUploadBankDocument);
        tvLocation = findViewById(R.id.tvLocation);
        tvTime = findViewById(R.id.tvTime);
        tveKYCVerified = findViewById(R.id.tveKYCVerified);
        pageNumber = findViewById(R.id.tvPageNumber);
        imageView1 = findViewById(R.id.imageView1);
        imageView2 = findViewById(R.id.imageView2);
        imageView3 = findViewById(R.id.imageView3);
        imageView4 = findViewById(R.id.imageView4);
        imageView5 = findViewById(R.id.imageView5);
        imageView6 = findViewById(R.id.imageView6);
        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);
        view3 = findViewById(R.id.view3);
        view4 = findViewById(R.id.view4);
        view5 = findViewById(R.id.view5);
        textView1 = findViewById(R.id.textView1);
        textView2 = findViewById(R.id.textView2);
        textView3 = findViewById(R.id.textView3);
        textView4 = findViewById(R.id.textView4);
        textView5 = findViewById(R.id.textView5);
        textView6 = findViewById(R.id.textView6);
        layout1 = findViewById(R.id.layout1);
        layout2 = findViewById(R.id.layout2);
        layout3 = findViewById(R.id.layout3);
        layout4 = findViewById(R.id.layout4);
        layout5 = findViewById(R.id.layout5);
        layout6 = findViewById(R.id.layout6);
        btnPrevious = findViewById(R.id.btnPrevious);
        btnNext = findViewById(R.id.btnNext);

        tveKYCVerified.setVisibility(View.GONE);

        // PAN input is made uppercase and cut at 10 characters, and GST at 15, the length
        // validateForm requires. The name and address fields are only made uppercase.
        txtPANNumber.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(10)});

        txtGSTNumber.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(15)});

        txtBussinessName.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        txtFirstName.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        txtLastName.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        txtAddress.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        txtCity.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        txtTaluka.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        txtDistrict.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        txtState.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        new ServerResponseHandler(Profile1.this, Profile1.this, Profile1.this, true, 4).execute();

        txtBirthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The picker opens at today's date when the field is empty and at the parsed
                // dd/MM/yyyy value otherwise; on a parse error the date comes from
                // InputUtils.handleParseError. Calendar.MONTH is zero-based, which is the form
                // DatePickerDialog takes, so no adjustment is needed.
                Calendar calendar = Calendar.getInstance();

                if (!InputUtils.textEquals(txtBirthDate, "")) {
                    Date date;
                    try {
                        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                        date = format.parse(txtBirthDate.getText().toString().trim());
                    } catch (ParseException e) {
                        date = InputUtils.handleParseError(e);
                    }
                    calendar.setTime(date);
                }

                int yy = calendar.get(Calendar.YEAR);
                int mm = calendar.get(Calendar.MONTH);
                int dd = calendar.get(Calendar.DATE);

                // ProfileDateSetListener gets the birth date field so it can write the chosen date
                // into it.
                DatePickerDialog myDatePickerDialog = new DatePickerDialog(Profile1.this, new ProfileDateSetListener(txtBirthDate), yy, mm, dd);

                InputUtils.configureDatePicker(myDatePickerDialog.getDatePicker(), myDatePickerDialog);
            }
        });

        txtPinCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Sends a lookup when the text is exactly 6 characters long and onRefresh has
                // enabled lookups. Typing 56001 sends nothing, the sixth digit sends the request,
                // and a seventh character stops further calls until the text is 6 characters long
                // again. requestType is set before the send so that onResult treats the reply as a
                // pincode response.
                if (pincodeEnabled) {
                    if (InputUtils.getTextLength(txtPinCode) == 6) {
                        HashMap<String, String> params = new HashMap<>();
                        InputUtils.putText(txtPinCode, params, "pincode");
                        requestType = REQUEST_PINCODE;
                        new ApiCall(Profile1.this, Profile1.this, ApiUrls.PINCODE_URL, params, Profile1.this, true).send();
                    }
                }
            }
        });

        ViewUtils.applyClickEffect(txtBirthDate, btnUpdate, ivUploadAadhar, ivUploadPAN, ivUploadPhoto, ivUploadAadharBack, ivUploadBankDocument);

        // Location is requested as soon as the screen opens, so a fix can arrive before
        // validateForm checks for it.
        showStep(1);
        requestLocationPermission();

    }

    /**
     * Same remove-or-change menu as onAadhaarBackImageClick, acting on ivUploadPAN and panLayout.
     */
    public void onPANImageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Profile1.this);
        View view1 = LayoutInflater.from(Profile1.this).inflate(R.layout.remove_photo_menu, null);
        final TextView tvRemove = (TextView) view1.findViewById(R.id.tvRemoveImage);
        final TextView tvChange = (TextView) view1.findViewById(R.id.tvChangeImage);

        builder.setView(view1);
        final AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        alertDialog.show();

        tvRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                ivUploadPAN.setImageDrawable(null);
                panLayout.setVisibility(View.VISIBLE);
            }

        });

        tvChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                panLayout.performClick();
            }
        });

        ViewUtils.applyClickEffect(tvRemove, tvChange);
    }

    /**
     * Sets the PAN type, so openCamera shows the PAN sample and the crop result lands in
     * ivUploadPAN.
     */
    public void onPANUploadClick(View view) {
        imageUploadType = getResources().getString(R.string.upload_pan);
        showPhotoMenu();
    }

    /**
     * Same remove-or-change menu as onAadhaarBackImageClick, acting on ivUploadPhoto and
     * photoLayout.
     */
    public void onPhotoImageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Profile1.this);
        View view1 = LayoutInflater.from(Profile1.this).inflate(R.layout.remove_photo_menu, null);
        final TextView tvRemove = (TextView) view1.findViewById(R.id.tvRemoveImage);
        final TextView tvChange = (TextView) view1.findViewById(R.id.tvChangeImage);

        builder.setView(view1);
        final AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        alertDialog.show();

        tvRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                ivUploadPhoto.setImageDrawable(null);
                photoLayout.setVisibility(View.VISIBLE);
            }

        });

        tvChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                photoLayout.performClick();
            }
        });

        ViewUtils.applyClickEffect(tvRemove, tvChange);
    }

    /**
     * Steps back one page, except that page 1 stays at 1. The page is redrawn through showStep,
     * which also rewrites pageNumber.
     */
    public void onPreviousClick(View view) {
        int page = 0;
        try {
            page = Integer.parseInt(pageNumber.getText().toString().trim());
        } catch (Exception e) {
            // page stays 0
        }

        if (page == 1) {
            page = page;
        } else {
            page = page - 1;
        }

        showStep(page);
    }

    /**
     * Lets the user take or pick an image for the document that imageUploadType names. Taking one
     * needs the camera permission under request code 6874. Picking one needs READ_MEDIA_IMAGES
     * from API 33 (TIRAMISU) on and READ_EXTERNAL_STORAGE before that, under request code 7844;
     * with the permission already held, the gallery opens at once under request code 100.
     */
    public final void showPhotoMenu() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Profile1.this);
        View view1 = LayoutInflater.from(Profile1.this).inflate(R.layout.photo_menu, null);
        final TextView tvTakePhoto = (TextView) view1.findViewById(R.id.tvTakePhoto);
        final TextView tvSelectImage = (TextView) view1.findViewById(R.id.tvSelectImage);


        builder.setView(view1);
        final AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        alertDialog.show();

        tvTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (ContextCompat.checkSelfPermission(Profile1.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                        ActivityCompat.requestPermissions(Profile1.this, new String[]{Manifest.permission.CAMERA}, 6874);
                    } else {
                        ActivityCompat.requestPermissions(Profile1.this, new String[]{Manifest.permission.CAMERA}, 6874);
                    }
                } else {
                    openCamera();
                }
            }
        });

        tvSelectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                String permission;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                    permission = Manifest.permission.READ_MEDIA_IMAGES;
                } else{
                    permission = Manifest.permission.READ_EXTERNAL_STORAGE;
                }

                if (ContextCompat.checkSelfPermission(Profile1.this, permission) != PackageManager.PERMISSION_GRANTED) {
                    if (shouldShowRequestPermissionRationale(permission)) {
                        ActivityCompat.requestPermissions(Profile1.this, new String[]{permission}, 7844);
                    } else {
                        ActivityCompat.requestPermissions(Profile1.this, new String[]{permission}, 7844);
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 100);
                }
            }
        });

        ViewUtils.applyClickEffect(tvTakePhoto, tvSelectImage);
    }

    // Encodes the bitmap as JPEG, lowering the quality in steps of 10 while it is larger than 300 KB
    public final byte[] compressBitmap(Bitmap bitmap, String name) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The first encode is at quality 100, and the loop retries at 90, 80, 70 and so on.
        // Integer division means the loop stops at 308223 bytes or fewer. For example, 900 KB at
        // 100, then 400 KB at 90, then 250 KB at 80 returns the quality-80 bytes.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        int quality = 90;
        while (stream.toByteArray().length / 1024 > 300) {
            stream.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            quality -= 10;
        }
        return stream.toByteArray();
    }


    /**
     * Validates first, so a missing fix or a bad field stops here with the dialog or error from
     * validateForm. On success the progress dialog shows at once and is handed to the request and
     * to both listeners, so either outcome can close it. The retry policy sets a 60000 ms timeout,
     * 0 retries and a backoff multiplier of 1.0, so the update is sent once.
     */
    public void onUpdateClick(View view) {

        if (validateForm()) {
            ProgressDialog progressDialog = new ProgressDialog();
            Request request = new ProfileUpdateRequest(progressDialog, ApiUrls.UPDATE_PROFILE_URL, new Profile1ResponseListener(progressDialog), new Profile1ErrorListener(progressDialog));
            RequestQueue requestQueue = SessionHelper.getInstance(getApplicationContext()).getRequestQueue();
            request.setRetryPolicy(new DefaultRetryPolicy(60000, 0,
                    1.0f));
            requestQueue.add(request);
        }
    }

    /* Progress Dialog */
    public final class ProgressDialog {

        public Dialog dialog;
        /** The screen this dialog belongs to; the request and its listeners read the form through it. */
        public final Profile1 activity = Profile1.this;
        public final Profile1 profile = Profile1.this;

        public ProgressDialog() {
            // dialog has no initializer, so it is null whenever the constructor runs, and each
            // instance builds its own Dialog.
            if (dialog == null) {
                dialog = new Dialog(Profile1.this);
                dialog.setContentView(R.layout.progress_dialog);
                // Not cancelable, so only dismissDialog removes it.
                dialog.setCancelable(false);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            }

            dialog.show();
        }

        public static void dismissDialog(ProgressDialog progressDialog) {
            Dialog dialog = progressDialog.dialog;
            // Skipped when the dialog is missing or already hidden, and any exception from dismiss
            // is printed, so a second call does nothing.
            if (dialog != null && dialog.isShowing()) {
                try {
                    progressDialog.dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation is handled as a back press before the default handling runs.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onDestroy() {
        // Stops any location updates the single-fix callback has not yet removed before the
        // activity is torn down.
        if (fusedLocationClient != null && locationCallback != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
        super.onDestroy();
    }
}
