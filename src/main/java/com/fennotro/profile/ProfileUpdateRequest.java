/*
 * Builds the multipart body of a profile update from the live state of the form reached through
 * profileScreen.profile. getParams collects the trimmed text fields, reformats the birth date, and
 * adds KYC location and time only when a new photo is pending. It then adds the shared tokens and
 * the stored password, decrypted, and serializes everything to JSON. That JSON is encrypted into
 * "data" and hashed into "hash". getFileParams attaches each document image whose upload flag is
 * false and whose view holds a drawable, compressed through compressBitmap. Both methods read the
 * views at the moment they are called, not when the request is constructed.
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
import com.android.volley.NetworkResponse;

public final class ProfileUpdateRequest extends MultipartRequest {
    /**
     * Gives access to the form whose views, upload flags and preferences supply every value sent.
     */
    public final Profile1.ProgressDialog profileScreen;

    public ProfileUpdateRequest(Profile1.ProgressDialog profileScreen, String URL, Response.Listener<NetworkResponse> responseListener, Response.ErrorListener errorListener) {
        super(URL, responseListener, errorListener);
        this.profileScreen = profileScreen;
    }

    @Override
    public final Map<String, String> getParams() {
        // Only two entries ever go into this map; all form fields travel inside the encrypted
        // "data" value.
        Map<String, String> params = new HashMap<>();
        JSONObject json_data = new JSONObject();
        try {
            json_data.put("first_name", profileScreen.profile.txtFirstName.getText().toString().trim());
            json_data.put("last_name", profileScreen.profile.txtLastName.getText().toString().trim());
            // Stays empty if the text does not parse as dd/MM/yyyy, so date_of_birth is then sent
            // as an empty string. For example, "05/03/1990" becomes "1990-03-05". SimpleDateFormat
            // is lenient by default, so "31/02/2020" rolls over to "2020-03-02" instead of
            // failing.
            String formattedDate = "";
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            try {
                Date date = sdf.parse(profileScreen.profile.txtBirthDate.getText().toString().trim());
                formattedDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            json_data.put("date_of_birth", formattedDate);
            json_data.put("address", profileScreen.profile.txtAddress.getText().toString().trim());
            json_data.put("village", profileScreen.profile.txtCity.getText().toString().trim());
            json_data.put("pincode", profileScreen.profile.txtPinCode.getText().toString().trim());
            json_data.put("taluka", profileScreen.profile.txtTaluka.getText().toString().trim());
            json_data.put("district", profileScreen.profile.txtDistrict.getText().toString().trim());
            json_data.put("state", profileScreen.profile.txtState.getText().toString().trim());
            json_data.put("aadhaar_number", profileScreen.profile.txtAadharNumber.getText().toString().trim());
            json_data.put("pan_number", profileScreen.profile.txtPANNumber.getText().toString().trim());
            json_data.put("business_name", profileScreen.profile.txtBussinessName.getText().toString().trim());
            json_data.put("gst_number", profileScreen.profile.txtGSTNumber.getText().toString().trim());

            // KYC location and time go with a newly selected profile photo
            if (!profileScreen.profile.uploadPhotoFile) {
                // This uses the same photo condition as getFileParams, so kyc_location and
                // kyc_time are sent exactly when photo_file is attached. Blank location or time
                // text is left out rather than sent as an empty value.
                if (profileScreen.profile.ivUploadPhoto.getDrawable() != null) {
                    if (!profileScreen.profile.tvLocation.getText().toString().trim().equals("")) {
                        json_data.put("kyc_location", profileScreen.profile.tvLocation.getText().toString().trim());
                    }
                    if (!profileScreen.profile.tvTime.getText().toString().trim().equals("")) {
                        json_data.put("kyc_time", profileScreen.profile.tvTime.getText().toString().trim());
                    }
                }
            }

            // The tokens and customer id are read from static fields at call time, so they must
            // already be set before the request builds its body.
            json_data.put("securityToken", AppConstants.SECURITY_TOKEN);
            json_data.put("comman_token", AppUtils.commonToken);
            json_data.put("firebase_token", AppUtils.firebaseToken);
            json_data.put("customer_id", AppUtils.customerId);
            // A "pass" key in google_login_pref takes precedence. login_pref is only checked when
            // that key is absent, even if the stored value is empty. If neither key exists, an
            // empty password is sent.
            String password = "";
            SharedPreferences shared = profileScreen.profile.getSharedPreferences("google_login_pref", Context.MODE_PRIVATE);
            if (shared.contains("pass")) {
                password = shared.getString("pass", "");
                password = AppUtils.decrypt(password);
            } else {
                SharedPreferences preference = profileScreen.profile.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
                if (preference.contains("password")) {
                    password = preference.getString("password", "");
                    password = AppUtils.decrypt(password);
                }
            }
            json_data.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String encrypted_data = AppUtils.encrypt(json_data.toString());
        // The hash is computed over the plaintext JSON, not the encrypted text. Both toString
        // calls see the same object with no changes in between.
        String hash = HashUtils.computeHash(json_data.toString());
        params.put("data", encrypted_data);
        params.put("hash", hash);
        return params;
    }

    @Override
    public Map<String, CryptoBundle> getFileParams() {
        Map<String, CryptoBundle> params = new HashMap<>();
        // A single timestamp is shared by every file in one request. With a value of 123, the
        // files are named "aadhar_123.jpg", "aadhar_back123.jpg", "pan_123.jpg", "photo_123.jpg"
        // and "bank_123.jpg".
        long imageName = System.currentTimeMillis();
        // An image is attached only when its upload flag is false and its view holds a drawable.
        // The cast requires that drawable to be a BitmapDrawable; any other type throws
        // ClassCastException.
        if (!profileScreen.profile.uploadAadharFile) {
            if (profileScreen.profile.ivUploadAadhar.getDrawable() != null) {
                Bitmap bitmap = ((BitmapDrawable) profileScreen.profile.ivUploadAadhar.getDrawable()).getBitmap();
                params.put("aadhar_file", new CryptoBundle("aadhar_" + imageName + ".jpg", profileScreen.profile.compressBitmap(bitmap, "AADHAAR"), "image/jpeg"));
            }
        }
        if (!profileScreen.profile.uploadAadharBackFile) {
            if (profileScreen.profile.ivUploadAadharBack.getDrawable() != null) {
                Bitmap bitmap = ((BitmapDrawable) profileScreen.profile.ivUploadAadharBack.getDrawable()).getBitmap();
                // The back side reuses the "AADHAAR" compression tag, and its file name has no
                // underscore before the timestamp.
                params.put("aadhaar_back_file", new CryptoBundle("aadhar_back" + imageName + ".jpg", profileScreen.profile.compressBitmap(bitmap, "AADHAAR"), "image/jpeg"));
            }
        }
        if (!profileScreen.profile.uploadPANFile) {
            if (profileScreen.profile.ivUploadPAN.getDrawable() != null) {
                Bitmap bitmap = ((BitmapDrawable) profileScreen.profile.ivUploadPAN.getDrawable()).getBitmap();
                params.put("pan_file", new CryptoBundle("pan_" + imageName + ".jpg", profileScreen.profile.compressBitmap(bitmap, "PAN"), "image/jpeg"));
            }
        }
        if (!profileScreen.profile.uploadPhotoFile) {
            if (profileScreen.profile.ivUploadPhoto.getDrawable() != null) {
                Bitmap bitmap = ((BitmapDrawable) profileScreen.profile.ivUploadPhoto.getDrawable()).getBitmap();
                params.put("photo_file", new CryptoBundle("photo_" + imageName + ".jpg", profileScreen.profile.compressBitmap(bitmap, "PHOTO"), "image/jpeg"));
            }
        }
        if (!profileScreen.profile.uploadBankDocumentFile) {
            if (profileScreen.profile.ivUploadBankDocument.getDrawable() != null) {
                Bitmap bitmap = ((BitmapDrawable) profileScreen.profile.ivUploadBankDocument.getDrawable()).getBitmap();
                params.put("bank_document", new CryptoBundle("bank_" + imageName + ".jpg", profileScreen.profile.compressBitmap(bitmap, "BANK DOCUMENT"), "image/jpeg"));
            }
        }
        // The map is empty when no image meets its condition.
        return params;
    }
}
