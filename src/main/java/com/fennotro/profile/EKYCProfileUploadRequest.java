/*
 * Builds the multipart body for an eKYC profile update from the live form on the holder's
 * EKYCProfile screen. getFileParams attaches each unlocked document image that has a drawable as
 * compressed JPEG data. getParams gathers the trimmed text fields, app tokens, customer id and
 * stored password into one JSON object. That object is sent encrypted, together with a hash of its
 * plain text. Both methods read the views each time they are called rather than keeping a copy, so
 * the form must still hold its values at that point.
 */
package com.fennotro.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.android.volley.Response;

import app.core.CryptoBundle;
import app.core.MultipartRequest;


import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;


import org.json.JSONException;
import org.json.JSONObject;
import app.core.AppConstants;
import app.core.AppUtils;
import app.util.HashUtils;
import app.util.InputUtils;
import com.android.volley.NetworkResponse;


public final class EKYCProfileUploadRequest extends MultipartRequest {

    /**
     * Gives access to the EKYCProfile screen whose fields, images and lock flags are read on every
     * call to the overrides below.
     */
    public final EKYCProfile.ProgressDialogHolder profileWrapper;

    public EKYCProfileUploadRequest(EKYCProfile.ProgressDialogHolder profileWrapper,
                                    String url,
                                    Response.Listener<NetworkResponse> listener,
                                    Response.ErrorListener errorListener
    ) {
        super(url, listener, errorListener);
        this.profileWrapper = profileWrapper;
    }

    @Override
    public final Map<String, CryptoBundle> getFileParams() {
        // Starts empty, so when every document is locked or has no image the request carries no
        // files at all.
        Map<String, CryptoBundle> fileParams = new HashMap<>();

        // Only documents that are not locked and have an image are uploaded
        long time = System.currentTimeMillis();
        // One timestamp is shared by all file names, so the files of a single request carry the
        // same time value. The image view must hold a BitmapDrawable, or the cast on the next line
        // throws ClassCastException.
        if (!profileWrapper.ekycProfile.aadhaarLocked && profileWrapper.ekycProfile.aadhaarFrontImage.getDrawable() != null) {
            Bitmap bitmap = ((BitmapDrawable) profileWrapper.ekycProfile.aadhaarFrontImage.getDrawable()).getBitmap();
            // The CryptoBundle pairs a file name built from the prefix, the shared timestamp and
            // .jpg with the compressed image data and the image/jpeg type.
            fileParams.put("aadhar_file", new CryptoBundle(InputUtils.concatLong("aadhar_", time, ".jpg"), profileWrapper.ekycProfile.compressBitmap(bitmap, "AADHAAR"), "image/jpeg"));
        }
        if (!profileWrapper.ekycProfile.aadhaarBackLocked && profileWrapper.ekycProfile.aadhaarBackImage.getDrawable() != null) {
            Bitmap bitmap = ((BitmapDrawable) profileWrapper.ekycProfile.aadhaarBackImage.getDrawable()).getBitmap();
            // The back side has its own key, so it never overwrites the front image in the map,
            // yet it is compressed with the same AADHAAR tag.
            fileParams.put("aadhaar_back_file", new CryptoBundle(InputUtils.concatLong("aadhar_back", time, ".jpg"), profileWrapper.ekycProfile.compressBitmap(bitmap, "AADHAAR"), "image/jpeg"));
        }
        if (!profileWrapper.ekycProfile.panLocked && profileWrapper.ekycProfile.panImage.getDrawable() != null) {
            Bitmap bitmap = ((BitmapDrawable) profileWrapper.ekycProfile.panImage.getDrawable()).getBitmap();
            // PAN and photo each pass their own tag to compressBitmap.
            fileParams.put("pan_file", new CryptoBundle(InputUtils.concatLong("pan_", time, ".jpg"), profileWrapper.ekycProfile.compressBitmap(bitmap, "PAN"), "image/jpeg"));
        }
        if (!profileWrapper.ekycProfile.photoLocked && profileWrapper.ekycProfile.photoImage.getDrawable() != null) {
            Bitmap bitmap = ((BitmapDrawable) profileWrapper.ekycProfile.photoImage.getDrawable()).getBitmap();
            fileParams.put("photo_file", new CryptoBundle(InputUtils.concatLong("photo_", time, ".jpg"), profileWrapper.ekycProfile.compressBitmap(bitmap, "PHOTO"), "image/jpeg"));
        }
        return fileParams;
    }

    @Override
    public final Map<String, String> getParams() {
        // Stays empty when neither preference file holds a stored password, and the empty value is
        // then sent as the password.
        String account_password = "";
        Map<String, String> params = new HashMap<>();
        JSONObject jsonData = new JSONObject();

        // Any JSONException stops filling at that key; the stack trace is printed and the partly
        // built object is still encrypted and sent.
        try {
            jsonData.put("first_name", profileWrapper.ekycProfile.firstNameField.getText().toString().trim());
            jsonData.put("last_name", profileWrapper.ekycProfile.lastNameField.getText().toString().trim());
            // Left empty if the birth date can't be parsed, so a blank or invalid date goes out as
            // an empty date_of_birth and the request is not stopped.
            String dob = "";
            try {
                // Expects day/month/year: "25/12/1990" is sent as "1990-12-25". Parsing is strict,
                // so "32/01/2000" is rejected.
                SimpleDateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy");
                inputFormat.setLenient(false);
                Date date = inputFormat.parse(profileWrapper.ekycProfile.birthDateField.getText().toString().trim());
                dob = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            jsonData.put("date_of_birth", dob);
            jsonData.put("address", profileWrapper.ekycProfile.addressField.getText().toString().trim());
            // The city field is sent under the village key.
            jsonData.put("village", profileWrapper.ekycProfile.cityField.getText().toString().trim());
            jsonData.put("pincode", profileWrapper.ekycProfile.pinCodeField.getText().toString().trim());
            jsonData.put("taluka", profileWrapper.ekycProfile.talukaField.getText().toString().trim());
            jsonData.put("district", profileWrapper.ekycProfile.districtField.getText().toString().trim());
            jsonData.put("state", profileWrapper.ekycProfile.stateField.getText().toString().trim());
            jsonData.put("aadhaar_number", profileWrapper.ekycProfile.aadharField.getText().toString().trim());
            jsonData.put("pan_number", profileWrapper.ekycProfile.panField.getText().toString().trim());
            jsonData.put("business_name", profileWrapper.ekycProfile.businessNameField.getText().toString().trim());
            jsonData.put("gst_number", profileWrapper.ekycProfile.gstField.getText().toString().trim());
            // Token and customer values come from static app-wide state, so they must be set
            // before this body is built.
            jsonData.put("securityToken", AppConstants.SECURITY_TOKEN);
            jsonData.put("comman_token", AppUtils.commonToken);
            jsonData.put("firebase_token", AppUtils.firebaseToken);
            jsonData.put("customer_id", AppUtils.customerId);
            // Stored password comes from the Google login first, else from the regular login
            SharedPreferences sharedPreferences = profileWrapper.ekycProfile.getSharedPreferences("google_login_pref", Context.MODE_PRIVATE);
            // The key's presence decides the source, so a Google login entry wins even if its
            // stored value is empty.
            if (sharedPreferences.contains("pass")) {
                String password = sharedPreferences.getString("pass", "");
                // The stored value is passed through AppUtils.decrypt before it goes into the
                // JSON.
                account_password = AppUtils.decrypt(password);
            } else {
                sharedPreferences = profileWrapper.ekycProfile.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
                if (sharedPreferences.contains("password")) {
                    String password = sharedPreferences.getString("password", "");
                    account_password = AppUtils.decrypt(password);
                }
            }
            jsonData.put("password", account_password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The hash is taken over the plain JSON text, not the encrypted string, so it matches the
        // data only after decryption.
        String data = jsonData.toString();
        String encryptData = AppUtils.encrypt(data);
        String hashData = HashUtils.computeHash(data);

        // Every text value travels inside data; the request's form params hold just data and hash.
        params.put("data", encryptData);
        params.put("hash", hashData);

        return params;
    }
}
