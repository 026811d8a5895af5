/*
 * Handles a successful Volley response for the Profile1 screen, working through the activity held
 * by the shared progress helper. The body is decrypted first, and a failed decryption is reported
 * to Crashlytics and shown as a generic error dialog. A decrypted body that equals one of the
 * fixed response codes leads to a toast, the PIN screen or a session clear. Anything else is
 * parsed as JSON with status and error fields: errors go to a dialog, success closes the activity,
 * and a parse failure shows a no-response toast.
 */
package com.fennotro.profile;

import android.content.Intent;

import app.core.ResponseCode;
import app.core.ResultCodes;
import app.request.RequestConfig;

import com.android.volley.Response;
import com.fennotro.EnterPIN;
import com.fennotro.shreerecharge.R;

import org.json.JSONArray;
import org.json.JSONObject;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.dialog.ConfirmDialog;
import com.android.volley.NetworkResponse;
import com.google.firebase.crashlytics.FirebaseCrashlytics;


public final class Profile1ResponseListener implements Response.Listener {
    public final Profile1.ProgressDialog profile;

    @Override
    public final void onResponse(Object obj) {
        // Volley passes the result as Object, and the cast expects the request to deliver a
        // NetworkResponse.
        NetworkResponse response = (NetworkResponse) obj;
        // Dismissed before any branch runs, so the progress dialog is gone whether the outcome is
        // a toast, a dialog or a new screen.
        Profile1.ProgressDialog.dismissDialog(this.profile);
        // The bytes are decoded with the platform default charset before decryption.
        String response1 = new String(response.data);
        String jsonDecrypted = AppUtils.decrypt(response1);
        // A null result marks a failed decryption, which is handled in the final else.
        if (jsonDecrypted != null) {
            String response_code = jsonDecrypted;
            // Each code is compared against the whole decrypted text, so these branches match only
            // when the body is a bare code rather than a JSON object.
            if (response_code.equals(ResponseCode.INVALID_REQUEST.toString()) || response_code.equals(ResponseCode.INVALID_REQUEST_2.toString())) {
                Integer resultCode = ResultCodes.ERROR;
                AppUtils.showToast(this.profile.activity, this.profile.activity.getResources().getString(R.string.invalid_request));
            } else if (response_code.equals(ResponseCode.SOMETHING_WENT_WRONG.toString())) {
                Integer resultCode = ResultCodes.ERROR;
                AppUtils.showToast(this.profile.activity, this.profile.activity.getResources().getString(R.string.something_went_wrong));
            } else if (response_code.equals(ResponseCode.NOT_LOGGED_IN.toString())) {
                // The session is not cleared here, and this activity is not finished; the PIN
                // screen opens on top of it.
                Intent intent = new Intent(this.profile.activity, EnterPIN.class);
                this.profile.activity.startActivity(intent);
            } else if (response_code.equals(ResponseCode.INVALID_PASSWORD.toString())) {
                Integer resultCode = ResultCodes.ERROR;
                AppUtils.showToast(this.profile.activity, this.profile.activity.getResources().getString(R.string.invalid_password));
                // Both an invalid password and a deactivated account end the stored session after
                // the toast.
                AppUtils.clearSession(this.profile.activity);
            } else if (response_code.equals(ResponseCode.ACCOUNT_DEACTIVATED.toString())) {
                Integer resultCode = ResultCodes.ERROR;
                AppUtils.showToast(this.profile.activity, this.profile.activity.getResources().getString(R.string.your_account_has_been_deactivated));
                AppUtils.clearSession(this.profile.activity);
            } else if (response_code.equals(ResponseCode.LOGOUT.toString())) {
                // LOGOUT clears the session without showing any message.
                AppUtils.clearSession(this.profile.activity);
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(response_code);
                    // status is read before error, so a body missing either key throws a
                    // JSONException, which the catch turns into the no-response toast.
                    String status = jsonObject.getString("status");
                    JSONArray errorList = jsonObject.getJSONArray("error");
                    // A non-empty error array takes priority over status. For example, status
                    // SUCCESS with one error entry still shows the error dialog and does not
                    // finish.
                    if (errorList.length() > 0) {
                        StringBuilder errorMsg = new StringBuilder();
                        for (int i = 0; i < errorList.length(); i++) {
                            // No separator goes before the first entry. Each entry is appended as
                            // its raw JSON text, so two entries A and B read "A\nB".
                            if (i > 0) {
                                errorMsg.append("\n");
                            }
                            JSONObject error = errorList.getJSONObject(i);
                            errorMsg.append(error.toString());
                        }
                        // The OK and cancel listeners each only dismiss the dialog, so the user
                        // stays on the form.
                        ConfirmDialog confirmDialog = new ConfirmDialog(this.profile.activity, this.profile.activity.getResources().getString(R.string.error), errorMsg.toString(), false, new RequestConfig(this.profile.activity.getResources().getString(R.string.ok), R.drawable.ic_baseline_check_30, new ProfileDialogOkListener()), new RequestConfig(this.profile.activity.getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new ProfileDialogCancelListener()));
                        confirmDialog.show();
                    } else if (status.equals(ResponseCode.SUCCESS.toString())) {
                        // The KYC and normal branches both finish the activity after their toast;
                        // only the message differs.
                        if (this.profile.activity.is_kyc_view) {
                            Integer resultCode = ResultCodes.INFO;
                            AppUtils.showToast(this.profile.activity, this.profile.activity.getResources().getString(R.string.kyc_view_message));
                        } else {
                            Integer resultCode = ResultCodes.SUCCESS;
                            AppUtils.showToast(this.profile.activity, this.profile.activity.getResources().getString(R.string.profile_updated_successfully));
                        }
                        this.profile.activity.finish();
                    } else {
                        Integer resultCode = ResultCodes.ERROR;
                        AppUtils.showToast(this.profile.activity, this.profile.activity.getResources().getString(R.string.profile_update_failed));
                    }
                } catch (Exception e) {
                    // Reached by any exception in the block, including a body that is not valid
                    // JSON or an error entry that is not an object.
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
            // Both of this dialog's listeners only dismiss it.
            ConfirmDialog confirmDialog = new ConfirmDialog(this.profile.activity, this.profile.activity.getResources().getString(R.string.error), this.profile.activity.getResources().getString(R.string.error_msg), false, new RequestConfig(this.profile.activity.getResources().getString(R.string.ok), R.drawable.ic_baseline_check_30, new ProfileDialogDismissListener()), new RequestConfig(this.profile.activity.getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new ProfileDialogRetryListener()));
            confirmDialog.show();
        }
    }

    /**
     * Keeps the progress helper; every branch uses its activity for resources, toasts or
     * navigation.
     */
    public Profile1ResponseListener(Profile1.ProgressDialog profile2) {
        this.profile = profile2;
    }
}
