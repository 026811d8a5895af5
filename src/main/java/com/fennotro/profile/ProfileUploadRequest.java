/*
 * Builds the multipart profile upload for the Profile screen, reading form fields and images
 * straight from the activity held by the progress helper. The file parts carry each KYC image
 * whose display flag is false and whose view holds a drawable, compressed with a per-document
 * setting. The text parts are a JSON object of form values, tokens and the stored password. It is
 * sent encrypted under "data", with a hash of the plain JSON under "hash". Nothing is read in the
 * constructor, so both maps reflect the activity's state at the moment these methods are called.
 */
package com.fennotro.profile;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.content.Context;
import android.content.SharedPreferences;

import app.core.CryptoBundle;
import app.core.MultipartRequest;

import com.android.volley.Response;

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


public final class ProfileUploadRequest extends MultipartRequest {
    public final Profile.ProgressDialogHelper profile;

    @Override
    public final Map<String, CryptoBundle> getFileParams() {
        Map<String, CryptoBundle> paramsHashMap = new HashMap<>();
        // One timestamp is taken so that every file name built in this call uses the same value.
        long time = System.currentTimeMillis();

        // The image is attached only when its display flag is false and its view has a drawable.
        // That drawable must be a BitmapDrawable for the cast below to succeed.
        if (!this.profile.activity.aadhaar_display && this.profile.activity.ivUploadAadhar.getDrawable() != null) {
            Bitmap bitmap = ((BitmapDrawable) this.profile.activity.ivUploadAadhar.getDrawable()).getBitmap();
            paramsHashMap.put("aadhar_file", new CryptoBundle(InputUtils.concatLong("aadhar_", time, ".jpg"), this.profile.activity.compressBitmap(bitmap, "AADHAAR"), "image/jpeg"));
        }

        if (!this.profile.activity.aadhaar_back_display && this.profile.activity.ivUploadAadharBack.getDrawable() != null) {
            Bitmap bitmap = ((BitmapDrawable) this.profile.activity.ivUploadAadharBack.getDrawable()).getBitmap();
            // The back side is compressed with the AADHAAR setting, the same as the front.
            paramsHashMap.put("aadhaar_back_file", new CryptoBundle(InputUtils.concatLong("aadhar_back", time, ".jpg"), this.profile.activity.compressBitmap(bitmap, "AADHAAR"), "image/jpeg"));
        }

        if (!this.profile.activity.pan_display && this.profile.activity.ivUploadPAN.getDrawable() != null) {
            Bitmap bitmap = ((BitmapDrawable) this.profile.activity.ivUploadPAN.getDrawable()).getBitmap();
            paramsHashMap.put("pan_file", new CryptoBundle(InputUtils.concatLong("pan_", time, ".jpg"), this.profile.activity.compressBitmap(bitmap, "PAN"), "image/jpeg"));
        }

        if (!this.profile.activity.photo_display && this.profile.activity.ivUploadPhoto.getDrawable() != null) {
            Bitmap bitmap = ((BitmapDrawable) this.profile.activity.ivUploadPhoto.getDrawable()).getBitmap();
            paramsHashMap.put("photo_file", new CryptoBundle(InputUtils.concatLong("photo_", time, ".jpg"), this.profile.activity.compressBitmap(bitmap, "PHOTO"), "image/jpeg"));
        }

        // The map is empty when no image qualifies.
        return paramsHashMap;
    }

    @Override
    public final Map<String, String> getParams() {
        Map<String, String> paramsHashMap = new HashMap<>();
        JSONObject jsonObject = new JSONObject();

        try {
            // Every text field is trimmed, and an empty field is sent as an empty string.
            jsonObject.put("first_name", this.profile.activity.txtFirstName.getText().toString().trim());
            jsonObject.put("last_name", this.profile.activity.txtLastName.getText().toString().trim());
            // The date is converted from dd/MM/yyyy to yyyy-MM-dd, so 05/03/1990 becomes
            // 1990-03-05. The same formatter is reused by switching its pattern after parsing.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            String date_of_birth = "";
            try {
                Date d = sdf.parse(this.profile.activity.txtBirthDate.getText().toString().trim());
                sdf.applyPattern("yyyy-MM-dd");
                date_of_birth = sdf.format(d);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            jsonObject.put("date_of_birth", date_of_birth);
            jsonObject.put("address", this.profile.activity.txtAddress.getText().toString().trim());
            // The city field is sent under the village key.
            jsonObject.put("village", this.profile.activity.txtCity.getText().toString().trim());
            jsonObject.put("pincode", this.profile.activity.txtPinCode.getText().toString().trim());
            jsonObject.put("taluka", this.profile.activity.txtTaluka.getText().toString().trim());
            jsonObject.put("district", this.profile.activity.txtDistrict.getText().toString().trim());
            jsonObject.put("state", this.profile.activity.txtState.getText().toString().trim());
            jsonObject.put("aadhaar_number", this.profile.activity.txtAadharNumber.getText().toString().trim());
            jsonObject.put("pan_number", this.profile.activity.txtPANNumber.getText().toString().trim());
            jsonObject.put("business_name", this.profile.activity.txtBusinessName.getText().toString().trim());
            jsonObject.put("gst_number", this.profile.activity.txtGSTNumber.getText().toString().trim());
            // The session and device tokens come from static state in AppConstants and AppUtils,
            // as set elsewhere at the time of the call.
            jsonObject.put("securityToken", AppConstants.SECURITY_TOKEN);
            jsonObject.put("comman_token", AppUtils.commonToken);
            jsonObject.put("firebase_token", AppUtils.firebaseToken);
            jsonObject.put("customer_id", AppUtils.customerId);
            // The stored password is looked up in google_login_pref first, then in login_pref, and
            // is decrypted before sending. If neither preference has one, an empty string is sent.
            String password = "";
            SharedPreferences sp = this.profile.activity.getSharedPreferences("google_login_pref", Context.MODE_PRIVATE);
            if (sp.contains("pass")) {
                String passwordEncrypted = sp.getString("pass", "");
                password = AppUtils.decrypt(passwordEncrypted);
            } else {
                sp = this.profile.activity.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
                if (sp.contains("password")) {
                    String passwordEncrypted = sp.getString("password", "");
                    password = AppUtils.decrypt(passwordEncrypted);
                }
            }
            jsonObject.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // data and hash both come from the same serialized JSON string, and the hash is taken over
        // the plain text, not the encrypted value.
        String data = AppUtils.encrypt(jsonObject.toString());
        String hash = HashUtils.computeHash(jsonObject.toString());
        paramsHashMap.put("data", data);
        paramsHashMap.put("hash", hash);
        return paramsHashMap;
    }

    /**
     * The helper is stored after super returns; the maps are built only later, through the
     * overrides.
     */
    public ProfileUploadRequest(Profile.ProgressDialogHelper profile, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
        this.profile = profile;
    }
}
