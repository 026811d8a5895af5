/*
 * Handles a successful Volley response for the Profile screen, working through the activity held
 * by the shared progress helper. The body is decrypted, and on failure the raw text goes to
 * Crashlytics and a generic error dialog appears. A decrypted body that equals a fixed response
 * code triggers a toast, the PIN screen or a session clear. Otherwise the body is parsed as JSON
 * with status and error fields. Image errors become a dialog listing the size limits from the
 * activity. On success, KYC view sends a follow-up request and the normal view finishes the
 * screen, while parse failures show a no-response toast.
 */
package com.fennotro.profile;

import android.content.Intent;

import app.core.RequestLauncher;
import app.core.ResponseCode;
import app.core.ResultCodes;
import app.request.RequestConfig;

import com.android.volley.Response;
import com.fennotro.EnterPIN;
import com.fennotro.shreerecharge.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.dialog.ConfirmDialog;
import com.android.volley.NetworkResponse;
import com.google.firebase.crashlytics.FirebaseCrashlytics;


public final class ProfileResponseListener implements Response.Listener {
    public final Profile.ProgressDialogHelper profile;

    @Override
    public final void onResponse(Object obj) {
        // Volley passes the result as Object, and the cast expects the request to deliver a
        // NetworkResponse.
        NetworkResponse response = (NetworkResponse) obj;
        // Dismissed before any branch runs, so the progress dialog is gone whatever the outcome.
        Profile.ProgressDialogHelper.dismissDialog(this.profile);
        // The bytes are decoded with the platform default charset before decryption.
        String response1 = new String(response.data);
        String jsonDecrypted = AppUtils.decrypt(response1);

        if (jsonDecrypted != null) {
            String response_code = jsonDecrypted;
            // Each code is compared against the whole decrypted text, so these branches match only
            // a bare code, never a JSON body.
            if (response_code.equals(ResponseCode.INVALID_REQUEST.toString()) || response_code.equals(ResponseCode.INVALID_REQUEST_2.toString())) {
                Integer resultCode = ResultCodes.ERROR;
                AppUtils.showToast(this.profile.activity, this.profile.activity.getResources().getString(R.string.invalid_request));
            } else if (response_code.equals(ResponseCode.SOMETHING_WENT_WRONG.toString())) {
                Integer resultCode = ResultCodes.ERROR;
                AppUtils.showToast(this.profile.activity, this.profile.activity.getResources().getString(R.string.something_went_wrong));
            } else if (response_code.equals(ResponseCode.NOT_LOGGED_IN.toString())) {
                // This activity stays open beneath the PIN screen, and the session is kept.
                Intent intent = new Intent(this.profile.activity, EnterPIN.class);
                this.profile.activity.startActivity(intent);
            } else if (response_code.equals(ResponseCode.INVALID_PASSWORD.toString())) {
                Integer resultCode = ResultCodes.ERROR;
                AppUtils.showToast(this.profile.activity, this.profile.activity.getResources().getString(R.string.invalid_password));
                // An invalid password and a deactivated account both clear the stored session
                // after the toast; LOGOUT below clears it with no message.
                AppUtils.clearSession(this.profile.activity);
            } else if (response_code.equals(ResponseCode.ACCOUNT_DEACTIVATED.toString())) {
                Integer resultCode = ResultCodes.ERROR;
                AppUtils.showToast(this.profile.activity, this.profile.activity.getResources().getString(R.string.your_account_has_been_deactivated));
                AppUtils.clearSession(this.profile.activity);
            } else if (response_code.equals(ResponseCode.LOGOUT.toString())) {
                AppUtils.clearSession(this.profile.activity);
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(response_code);
                    // status is read before error, so a body missing either key throws a
                    // JSONException, which ends in the no-response toast.
                    String status = jsonObject.getString("status");
                    JSONArray errorList = jsonObject.getJSONArray("error");

                    // A non-empty error array wins over status. Any entry shows the dialog, and
                    // neither the follow-up request nor finish runs.
                    if (errorList.length() > 0) {
                        StringBuilder errorMsg = new StringBuilder();

                        for (int i = 0; i < errorList.length(); i++) {
                            // Entries after the first are preceded by a blank line (two newlines).
                            if (i > 0) {
                                errorMsg.append("\n\n");
                            }

                            JSONObject error = errorList.getJSONObject(i);

                            // The keys are checked in the order Aadhaar, PAN, photo, and only the
                            // first match is used. An entry with none of these keys adds nothing
                            // beyond its separator.
                            if (error.has("aadhar_file")) {
                                errorMsg.append(this.profile.activity.getResources().getString(R.string.aadhaar_image_msg));
                                errorMsg.append("\n");
                                // The labels come from string resources and the numbers from the
                                // activity's limit fields. For example, limits 600, 800 and 200
                                // produce "<width>: 600 <height>: 800 <size>: 200 KB" on one line
                                // under the message.
                                errorMsg.append(this.profile.activity.getResources().getString(R.string.width) + ": " + this.profile.activity.aadhaar_max_width);
                                errorMsg.append(" " + this.profile.activity.getResources().getString(R.string.height) + ": " + this.profile.activity.aadhaar_max_height);
                                errorMsg.append(" " + this.profile.activity.getResources().getString(R.string.size) + ": " + this.profile.activity.aadhaar_max_size_kb + " KB");
                            } else if (error.has("pan_file")) {
                                errorMsg.append(this.profile.activity.getResources().getString(R.string.pan_image_msg));
                                errorMsg.append("\n");
                                errorMsg.append(this.profile.activity.getResources().getString(R.string.width) + ": " + this.profile.activity.pan_max_width);
                                errorMsg.append(" " + this.profile.activity.getResources().getString(R.string.height) + ": " + this.profile.activity.pan_max_height);
                                errorMsg.append(" " + this.profile.activity.getResources().getString(R.string.size) + ": " + this.profile.activity.pan_max_size_kb + " KB");
                            } else if (error.has("photo_file")) {
                                errorMsg.append(this.profile.activity.getResources().getString(R.string.photo_image_msg));
                                errorMsg.append("\n");
                                errorMsg.append(this.profile.activity.getResources().getString(R.string.width) + ": " + this.profile.activity.photo_max_width);
                                errorMsg.append(" " + this.profile.activity.getResources().getString(R.string.height) + ": " + this.profile.activity.photo_max_height);
                                errorMsg.append(" " + this.profile.activity.getResources().getString(R.string.size) + ": " + this.profile.activity.photo_max_size_kb + " KB");
                            }

                        }
                        // Built once after the loop, so every entry appears in a single dialog.
                        ConfirmDialog confirmDialog = new ConfirmDialog(this.profile.activity, this.profile.activity.getResources().getString(R.string.error), errorMsg.toString(), false, new RequestConfig(this.profile.activity.getResources().getString(R.string.ok), R.drawable.ic_baseline_check_30, new DialogNeutralAction()), new RequestConfig(this.profile.activity.getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new DialogConfirmAction()));
                        confirmDialog.show();

                    } else if (status.equals(ResponseCode.SUCCESS.toString())) {
                        // In KYC view the screen stays open and a further request goes out without
                        // any toast. Otherwise a success toast shows and the activity finishes.
                        if (this.profile.activity.kyc_view) {
                            HashMap<String, String> paramHashMap = new HashMap<>();
                            // The only parameter is the activity's request_type, encrypted with
                            // the same AppUtils.encrypt that is used for outgoing upload data.
                            paramHashMap.put("request_type", AppUtils.encrypt(this.profile.activity.request_type.toString()));
                            new RequestLauncher(this.profile.activity, this.profile.activity, paramHashMap, this.profile.activity, Boolean.TRUE, 0).execute();
                        } else {
                            Integer resultCode = ResultCodes.SUCCESS;
                            AppUtils.showToast(this.profile.activity, this.profile.activity.getResources().getString(R.string.profile_updated_successfully));
                            // finish() is reached only in this non-KYC branch.
                            this.profile.activity.finish();
                        }
                    } else {
                        // A status other than SUCCESS with an empty error array counts as a failed
                        // update.
                        Integer resultCode = ResultCodes.ERROR;
                        AppUtils.showToast(this.profile.activity, this.profile.activity.getResources().getString(R.string.profile_update_failed));
                    }
                } catch (Exception e) {
                    // Also catches exceptions thrown inside the branches above, such as an error
                    // entry that is not an object or a failure while starting the follow-up
                    // request.
                    e.printStackTrace();
                    Integer resultCode = ResultCodes.ERROR;
                    AppUtils.showToast(this.profile.activity, this.profile.activity.getResources().getString(R.string.no_response));
                }
            }
        } else {
            // The tag, the undecrypted body and a synthetic exception are all sent to Crashlytics,
            // so the report carries the raw text.
            FirebaseCrashlytics.getInstance().log(ApiUrls.ERROR_TAG);
            FirebaseCrashlytics.getInstance().log(response1);
            FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Decryption Error"));
            // This dialog is shown for any decryption failure, whatever the server sent.
            ConfirmDialog confirmDialog = new ConfirmDialog(this.profile.activity, this.profile.activity.getResources().getString(R.string.error), this.profile.activity.getResources().getString(R.string.error_msg), false, new RequestConfig(this.profile.activity.getResources().getString(R.string.ok), R.drawable.ic_baseline_check_30, new DialogCloseAction()), new RequestConfig(this.profile.activity.getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new DialogRetryAction()));
            confirmDialog.show();
        }
    }

    /**
     * Keeps the progress helper; every branch reads its activity.
     */
    public ProfileResponseListener(Profile.ProgressDialogHelper profile2) {
        this.profile = profile2;
    }
}
