/*
 * Handles the server's reply to a profile update. It dismisses the progress indicator, turns the
 * body bytes into a string and decrypts it. Exact matches against ResponseCode names lead to a
 * toast, the PIN screen, or a cleared session. Any other text is parsed as JSON with a "status"
 * and an "error" array. Reported errors are shown in ConfirmDialogs, while a successful status
 * ends the activity. A failed decryption is logged to Crashlytics and reported in an error dialog.
 */
package com.fennotro.profile;

import android.app.Activity;
import android.content.Intent;

import com.android.volley.Response;
import com.fennotro.EnterPIN;
import com.fennotro.other_services.uti_services.UTIRegistration;
import com.fennotro.shreerecharge.R;
import app.core.ResponseCode;
import app.request.RequestConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.dialog.ConfirmDialog;
import com.android.volley.NetworkResponse;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public final class ProfileUpdateResponseListener implements Response.Listener<NetworkResponse> {
    /**
     * Provides access to the activity and its isKycView and isFromUti flags, which decide what
     * success does.
     */
    public final ProfileNew.ProfileNewCallbacks profileActivity;

    public ProfileUpdateResponseListener(ProfileNew.ProfileNewCallbacks profileActivity) {
        this.profileActivity = profileActivity;
    }

    @Override
    public void onResponse(NetworkResponse response) {
        // Dismissing first means every branch below, including failures, leaves no progress
        // indicator showing.
        ProfileNew.ProfileNewCallbacks.dismissProgress(profileActivity);
        // The no-charset String constructor decodes the bytes with the platform default charset.
        String raw_response = new String(response.data);
        String res = AppUtils.decrypt(raw_response);
        if (res != null) {
            // Codes are matched as whole strings; any other text, such as a code with surrounding
            // whitespace, falls through to JSON parsing.
            if (res.equals(ResponseCode.INVALID_REQUEST.toString()) || res.equals(ResponseCode.BAD_REQUEST.toString())) {
                AppUtils.showToast(profileActivity.profileNew, profileActivity.profileNew.getResources().getString(R.string.invalid_request));
            } else if (res.equals(ResponseCode.SOMETHING_WENT_WRONG.toString())) {
                AppUtils.showToast(profileActivity.profileNew, profileActivity.profileNew.getResources().getString(R.string.something_went_wrong));
            } else if (res.equals(ResponseCode.LOGIN_REQUIRED.toString())) {
                // This only opens EnterPIN; the profile activity is not finished.
                Intent intent = new Intent(profileActivity.profileNew, EnterPIN.class);
                profileActivity.profileNew.startActivity(intent);
            } else if (res.equals(ResponseCode.INVALID_PASSWORD.toString())) {
                AppUtils.showToast(profileActivity.profileNew, profileActivity.profileNew.getResources().getString(R.string.invalid_password));
                AppUtils.clearSession(profileActivity.profileNew);
            } else if (res.equals(ResponseCode.ACCOUNT_DEACTIVATED.toString())) {
                AppUtils.showToast(profileActivity.profileNew, profileActivity.profileNew.getResources().getString(R.string.your_account_has_been_deactivated));
                AppUtils.clearSession(profileActivity.profileNew);
            } else if (res.equals(ResponseCode.NO_ACTION.toString())) {
                // NO_ACTION clears the session without showing any message.
                AppUtils.clearSession(profileActivity.profileNew);
            } else {
                try {
                    JSONObject rootObject = new JSONObject(res);
                    // A missing "status" or "error" key throws here and ends in the no_response
                    // toast. Because errors are checked first, status is ignored whenever the
                    // array is non-empty.
                    String status = rootObject.getString("status");
                    JSONArray errorArray = rootObject.getJSONArray("error");
                    if (errorArray.length() > 0) {
                        // Each error object is appended as its raw JSON text, with one per line.
                        StringBuilder message = new StringBuilder();
                        for (int i = 0; i < errorArray.length(); i++) {
                            if (i > 0) {
                                message.append("\n");
                            }
                            JSONObject error = errorArray.getJSONObject(i);
                            message.append(error.toString());
                            new ConfirmDialog(profileActivity.profileNew, profileActivity.profileNew.getResources().getString(R.string.error),
                                    message.toString(), false, new RequestConfig(profileActivity.profileNew.getResources().getString(R.string.ok),
                                    R.drawable.ic_baseline_check_30, new ErrorOkListener()), new RequestConfig(profileActivity.profileNew.getResources().getString(R.string.cancel),
                                    R.drawable.ic_baseline_close_24, new ErrorCancelListener()
                            )).show();
                        }
                    } else {
                        // Any status other than the SUCCESS name shows the failure toast and
                        // leaves the activity open.
                        if (status.equals(ResponseCode.SUCCESS.toString())) {
                            // isKycView is checked before isFromUti, so when both are set only the
                            // KYC message appears.
                            if (profileActivity.profileNew.isKycView) {
                                AppUtils.showToast(profileActivity.profileNew, profileActivity.profileNew.getResources().getString(R.string.kyc_view_message));
                            } else if (profileActivity.profileNew.isFromUti) {
                                Intent intent = new Intent(profileActivity.profileNew, UTIRegistration.class);
                                // The UTI path shows no toast; it hands back RESULT_OK with an
                                // intent aimed at UTIRegistration.
                                profileActivity.profileNew.setResult(Activity.RESULT_OK, intent);
                            } else {
                                AppUtils.showToast(profileActivity.profileNew, profileActivity.profileNew.getResources().getString(R.string.profile_updated_successfully));
                            }
                            // All three success branches end here, closing the profile screen.
                            profileActivity.profileNew.finish();
                        } else {
                            AppUtils.showToast(profileActivity.profileNew, profileActivity.profileNew.getResources().getString(R.string.profile_update_failed));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(profileActivity.profileNew, profileActivity.profileNew.getResources().getString(R.string.no_response));
                }
            }
        } else {
            // The API base URL and the undecrypted body are logged before a synthetic exception is
            // recorded, so the report carries what failed to decrypt.
            FirebaseCrashlytics.getInstance().log(ApiUrls.API_URL);
            FirebaseCrashlytics.getInstance().log(raw_response);
            FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Decryption Error"));
            new ConfirmDialog(profileActivity.profileNew, profileActivity.profileNew.getResources().getString(R.string.error), profileActivity.profileNew.getResources().getString(
                    R.string.error_msg), false, new RequestConfig(profileActivity.profileNew.getResources().getString(R.string.ok), R.drawable.ic_baseline_check_30, new DecryptErrorOkListener()),
                    new RequestConfig(profileActivity.profileNew.getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new DecryptErrorCancelListener())).show();
        }
    }
}
