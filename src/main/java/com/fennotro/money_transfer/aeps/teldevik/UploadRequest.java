/*
 * Builds the multipart upload of document images for TeldevikAEPSUploadDocuments and reads all of
 * its input from that activity through the shared ProgressDialogHolder. getParams packs the
 * beneficiary id, session tokens, customer id and a stored password into one JSON object, which is
 * sent encrypted together with a hash. getFileParams reads each selected image from the URI
 * strings held in the activity's text views. The images sent depend on the PAN radio's state when
 * these methods run, in line with the checks in onUploadClick.
 */
package com.fennotro.money_transfer.aeps.teldevik;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.android.volley.Response;

import app.core.CryptoBundle;
import app.core.MultipartRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import android.widget.RadioButton;
import android.widget.TextView;
import app.core.AppConstants;
import app.core.AppUtils;
import app.util.HashUtils;

public final class UploadRequest extends MultipartRequest {

    /**
     * Gives access to the activity's radio buttons, URI text views and beneId. The listeners use
     * the same holder to close its dialog.
     */
    public final TeldevikAEPSUploadDocuments.ProgressDialogHolder progressDialogHolder;

    /**
     * data is the encrypted JSON, and hash is HashUtils.computeHash of the same plain JSON text. A
     * JSONException is printed, and whatever fields were put so far are still sent.
     */
    @Override
    public final Map<String, String> getParams() {
        final Map<String, String> params = new HashMap<>();
        JSONObject jsonObject = new JSONObject();
        try {
            if (progressDialogHolder.activity.panRadio.isChecked()) {
                jsonObject.put("bene_id", progressDialogHolder.activity.beneId);
            } else {
                jsonObject.put("bene_id", progressDialogHolder.activity.beneId);
            }

            // The token and customer values come from static fields in AppConstants and AppUtils,
            // not from this screen.
            jsonObject.put("securityToken", AppConstants.SECURITY_TOKEN);
            jsonObject.put("comman_token", AppUtils.commonToken);
            jsonObject.put("firebase_token", AppUtils.firebaseToken);
            jsonObject.put("customer_id", AppUtils.customerId);

            // The password comes from the "pass" key in google_login_pref when that key exists,
            // otherwise from the "password" key in login_pref. It is decrypted before going into
            // the JSON, and when neither key exists an empty string is sent.
            SharedPreferences googlePrefs = progressDialogHolder.activity.getSharedPreferences("google_login_pref", Context.MODE_PRIVATE);
            String password = "";
            if (googlePrefs.contains("pass")) {
                String enc = googlePrefs.getString("pass", "");
                password = AppUtils.decrypt(enc);
            } else {
                SharedPreferences phoneLoginPrefs = progressDialogHolder.activity.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
                if (phoneLoginPrefs.contains("password")) {
                    String enc = phoneLoginPrefs.getString("password", "");
                    password = AppUtils.decrypt(enc);
                }
            }
            jsonObject.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Encryption and hashing both take the same toString() output, so data and hash describe
        // the same JSON text.
        String data = AppUtils.encrypt(jsonObject.toString());
        String hash = HashUtils.computeHash(jsonObject.toString());
        params.put("data", data);
        params.put("hash", hash);
        return params;
    }

    @Override
    public final Map<String, CryptoBundle> getFileParams() {
        final Map<String, CryptoBundle> params = new HashMap<>();
        Uri uri;
        if (progressDialogHolder.activity.panRadio.isChecked()) {
            // The URI string that onActivityResult stored in the text view is trimmed and parsed
            // back into a Uri here.
            uri = Uri.parse(progressDialogHolder.activity.panUriText.getText().toString().trim());
            if (uri != null) {
                byte[] fileByte = AppUtils.readBytes(progressDialogHolder.activity, uri);

                String mimeType = AppUtils.getMimeType(progressDialogHolder.activity, uri);
                String extension = AppUtils.getExtension(progressDialogHolder.activity, uri);
                if (fileByte != null && mimeType != null && extension != null) {
                    // The part's file name is a fixed prefix, the current time in milliseconds, a
                    // dot and the extension. For example, an extension of png gives
                    // panimage_<millis>.png.
                    CryptoBundle CryptoBundle = new CryptoBundle("panimage_" + System.currentTimeMillis() + "." + extension, fileByte, mimeType);
                    params.put("pan_file", CryptoBundle);
                }
            }
        } else {
            uri = Uri.parse(progressDialogHolder.activity.aadhaarFrontUriText.getText().toString().trim());
            if (uri != null) {
                byte[] fileByte = AppUtils.readBytes(progressDialogHolder.activity, uri);

                String mimeType = AppUtils.getMimeType(progressDialogHolder.activity, uri);
                String extension = AppUtils.getExtension(progressDialogHolder.activity, uri);
                if (fileByte != null && mimeType != null && extension != null) {
                    CryptoBundle CryptoBundle = new CryptoBundle("front_image_" + System.currentTimeMillis() + "." + extension, fileByte, mimeType);
                    params.put("front_image", CryptoBundle);
                }
            }

            uri = Uri.parse(progressDialogHolder.activity.aadhaarBackUriText.getText().toString().trim());
            if (uri != null) {
                byte[] fileByte = AppUtils.readBytes(progressDialogHolder.activity, uri);

                String mimeType = AppUtils.getMimeType(progressDialogHolder.activity, uri);
                String extension = AppUtils.getExtension(progressDialogHolder.activity, uri);
                if (fileByte != null && mimeType != null && extension != null) {
                    CryptoBundle CryptoBundle = new CryptoBundle("back_image_" + System.currentTimeMillis() + "." + extension, fileByte, mimeType);
                    params.put("back_image", CryptoBundle);
                }
            }
        }

        // The passbook is read in both modes, after the PAN or Aadhaar parts.
        uri = Uri.parse(progressDialogHolder.activity.passbookUriText.getText().toString().trim());
        if (uri != null) {
            byte[] fileByte = AppUtils.readBytes(progressDialogHolder.activity, uri);

            String mimeType = AppUtils.getMimeType(progressDialogHolder.activity, uri);
            String extension = AppUtils.getExtension(progressDialogHolder.activity, uri);
            if (fileByte != null && mimeType != null && extension != null) {
                CryptoBundle CryptoBundle = new CryptoBundle("passbook_" + System.currentTimeMillis() + "." + extension, fileByte, mimeType);
                params.put("passbook_file", CryptoBundle);
            }
        }
        return params;
    }

    /**
     * The URL and both listeners go to MultipartRequest. The holder is kept for getParams and
     * getFileParams to read from.
     */
    public UploadRequest(TeldevikAEPSUploadDocuments.ProgressDialogHolder progressDialogHolder, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
        this.progressDialogHolder = progressDialogHolder;
    }
}
