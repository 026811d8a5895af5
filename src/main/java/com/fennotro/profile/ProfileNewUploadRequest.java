/*
 * Builds the multipart body for a profile update from the ProfileNew screen reached through
 * ProfileNewCallbacks. getFileParams adds each unlocked document image that has a drawable as
 * compressed JPEG data. getParams gathers the trimmed form fields, app tokens, customer id and
 * stored password into a JSON object. That object is sent encrypted, alongside a hash of its plain
 * text. Both methods read the views each time they are called.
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


public final class ProfileNewUploadRequest extends MultipartRequest {
    /**
     * Holds the ProfileNew screen whose fields, images and lock flags are read on every call to
     * the overrides below.
     */
    public final ProfileNew.ProfileNewCallbacks profileWrapper;

    public ProfileNewUploadRequest(ProfileNew.ProfileNewCallbacks profileWrapper, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
        this.profileWrapper = profileWrapper;
    }

    @Override
    public final Map<String, CryptoBundle> getFileParams() {
        // Starts empty, so when every document is locked or has no image the request carries no
        // files.
        Map<String, CryptoBundle> fileParams = new HashMap<>();

        // Only documents that are not locked and have an image are uploaded
        long time = System.currentTimeMillis();
        // All file names share one timestamp taken once per call. Each image view must hold a
        // BitmapDrawable, or the cast throws ClassCastException.
        if (!profileWrapper.profileNew.aadhaarLocked && profileWrapper.profileNew.aadhaarFrontImage.getDrawable() != null) {
            Bitmap bitmap = ((BitmapDrawable) profileWrapper.profileNew.aadhaarFrontImage.getDrawable()).getBitmap();
            // The bundle pairs a name built from the prefix, the timestamp and .jpg with the
            // compressed data and the image/jpeg type.
            fileParams.put("aadhar_file", new CryptoBundle(InputUtils.concatLong("aadhar_", time, ".jpg"), profileWrapper.profileNew.compressBitmap(bitmap, "AADHAAR"), "image/jpeg"));
        }
        if (!profileWrapper.profileNew.aadhaarBackLocked && profileWrapper.profileNew.aadhaarBackImage.getDrawable() != null) {
            Bitmap bitmap = ((BitmapDrawable) profileWrapper.profileNew.aadhaarBackImage.getDrawable()).getBitmap();
            // The back side uses its own key, so it doesn't replace the front image, though both
            // are compressed with the AADHAAR tag.
            fileParams.put("aadhaar_back_file", new CryptoBundle(InputUtils.concatLong("aadhar_back", time, ".jpg"), profileWrapper.profileNew.compressBitmap(bitmap, "AADHAAR"), "image/jpeg"));
        }
        if (!profileWrapper.profileNew.panLocked && profileWrapper.profileNew.panImage.getDrawable() != null) {
            Bitmap bitmap = ((BitmapDrawable) profileWrapper.profileNew.panImage.getDrawable()).getBitmap();
            fileParams.put("pan_file", new CryptoBundle(InputUtils.concatLong("pan_", time, ".jpg"), profileWrapper.profileNew.compressBitmap(bitmap, "PAN"), "image/jpeg"));
        }
        if (!profileWrapper.profileNew.photoLocked && profileWrapper.profileNew.photoImage.getDrawable() != null) {
            Bitmap bitmap = ((BitmapDrawable) profileWrapper.profileNew.photoImage.getDrawable()).getBitmap();
            fileParams.put("photo_file", new CryptoBundle(InputUtils.concatLong("photo_", time, ".jpg"), profileWrapper.profileNew.compressBitmap(bitmap, "PHOTO"), "image/jpeg"));
        }
        return fileParams;
    }

    @Override
    public final Map<String, String> getParams() {
        // Remains empty when no stored password is found in either preference file, and is then
        // sent empty.
        String account_password = "";
        Map<String, String> params = new HashMap<>();
        JSONObject jsonData = new JSONObject();

        // On a JSONException the remaining keys are skipped, but the partial object is still
        // encrypted and sent.
        try {
            jsonData.put("first_name", profileWrapper.profileNew.firstNameField.getText().toString().trim());
            jsonData.put("last_name", profileWrapper.profileNew.lastNameField.getText().toString().trim());
            String dob = "";
            try {
                // SimpleDateFormat is lenient by default, so an out-of-range day such as
                // "32/01/2000" rolls over and is sent as "2000-02-01". Text that fails to parse
                // leaves dob empty.
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(profileWrapper.profileNew.birthDateField.getText().toString().trim());
                dob = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            jsonData.put("date_of_birth", dob);
            jsonData.put("address", profileWrapper.profileNew.addressField.getText().toString().trim());
            // The city field is sent under the village key.
            jsonData.put("village", profileWrapper.profileNew.cityField.getText().toString().trim());
            jsonData.put("pincode", profileWrapper.profileNew.pinCodeField.getText().toString().trim());
            jsonData.put("taluka", profileWrapper.profileNew.talukaField.getText().toString().trim());
            jsonData.put("district", profileWrapper.profileNew.districtField.getText().toString().trim());
            jsonData.put("state", profileWrapper.profileNew.stateField.getText().toString().trim());
            jsonData.put("aadhaar_number", profileWrapper.profileNew.aadharField.getText().toString().trim());
            jsonData.put("pan_number", profileWrapper.profileNew.panField.getText().toString().trim());
            jsonData.put("business_name", profileWrapper.profileNew.businessNameField.getText().toString().trim());
            jsonData.put("gst_number", profileWrapper.profileNew.gstField.getText().toString().trim());
            // Tokens and customer id are read from static app-wide state and must be set before
            // the body is built.
            jsonData.put("securityToken", AppConstants.SECURITY_TOKEN);
            jsonData.put("comman_token", AppUtils.commonToken);
            jsonData.put("firebase_token", AppUtils.firebaseToken);
            jsonData.put("customer_id", AppUtils.customerId);
            // Stored password comes from the Google login first, else from the regular login
            SharedPreferences sharedPreferences = profileWrapper.profileNew.getSharedPreferences("google_login_pref", Context.MODE_PRIVATE);
            // Presence of the key decides the source, so a Google login entry is used even if its
            // stored value is empty.
            if (sharedPreferences.contains("pass")) {
                String password = sharedPreferences.getString("pass", "");
                account_password = AppUtils.decrypt(password);
            } else {
                sharedPreferences = profileWrapper.profileNew.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
                if (sharedPreferences.contains("password")) {
                    String password = sharedPreferences.getString("password", "");
                    account_password = AppUtils.decrypt(password);
                }
            }
            jsonData.put("password", account_password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The hash covers the plain JSON text rather than the encrypted string.
        String data = jsonData.toString();
        String encryptData = AppUtils.encrypt(data);
        String hashData = HashUtils.computeHash(data);

        // Only data and hash go into the form params; every profile value travels inside the
        // encrypted data.
        params.put("data", encryptData);
        params.put("hash", hashData);

        return params;
    }
}
