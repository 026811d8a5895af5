/*
 * Handles the server's reply to an eKYC profile update, after first closing the progress dialog.
 * The body is decrypted, then matched against plain status strings such as invalid request,
 * session expired or PIN required. Anything else is parsed as JSON carrying a status and an error
 * array. Errors open a dialog, success shows a toast and finishes the profile screen, and other
 * outcomes show a toast. A reply that can't be decrypted is logged to Crashlytics and reported in
 * an error dialog.
 */
package com.fennotro.profile;

import android.content.Intent;

import com.android.volley.Response;
import com.fennotro.shreerecharge.R;

import app.core.ResponseCode;
import app.core.ResultCodes;




import org.json.JSONArray;
import org.json.JSONObject;

import app.request.RequestConfig;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.dialog.ConfirmDialog;
import com.android.volley.NetworkResponse;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public final class EKYCUpdateResponseListener implements Response.Listener<NetworkResponse> {

    /**
     * The profile screen serves as the Context for toasts, resources, dialogs and the PIN
     * activity, and is finished on success.
     */
    public final EKYCProfile.ProgressDialogHolder profileWrapper;
    public EKYCUpdateResponseListener(EKYCProfile.ProgressDialogHolder profileWrapper) { this.profileWrapper = profileWrapper; }

    @Override
    public final void onResponse(NetworkResponse response) {
        // Closed before anything else, so the progress dialog is gone on every branch, including
        // those that fail while parsing.
        EKYCProfile.ProgressDialogHolder.dismissDialog(profileWrapper);
        // The body bytes are decoded with the platform default charset before decryption.
        String main_response = new String(response.data);
        String responseString = AppUtils.decrypt(main_response);
        // A null result marks a decryption failure and takes the Crashlytics branch at the end.
        if (responseString != null) {
            // Bare status strings are compared with each ResponseCode's toString before any JSON
            // parsing, so a plain-text code never reaches the JSON parser.
            if (responseString.equals(ResponseCode.INVALID_REQUEST.toString()) ||
                    responseString.equals(ResponseCode.BAD_REQUEST.toString())) {

                Integer resultCode = ResultCodes.ERROR;
                AppUtils.showToast(profileWrapper.ekycProfile,
                        profileWrapper.ekycProfile.getResources().getString(R.string.invalid_request));

            } else if (responseString.equals(ResponseCode.SOMETHING_WENT_WRONG.toString())) {

                Integer resultCode = ResultCodes.ERROR;
                AppUtils.showToast(profileWrapper.ekycProfile,
                        profileWrapper.ekycProfile.getResources().getString(R.string.something_went_wrong));

            } else if (responseString.equals(ResponseCode.PIN_REQUIRED.toString())) {

                // The PIN screen opens on top while this screen stays open; the update is not
                // resent here.
                Intent EnterPIN = new Intent(profileWrapper.ekycProfile, com.fennotro.EnterPIN.class);
                profileWrapper.ekycProfile.startActivity(EnterPIN);

            } else if (responseString.equals(ResponseCode.INVALID_PASSWORD.toString())) {

                Integer resultCode = ResultCodes.ERROR;
                AppUtils.showToast(profileWrapper.ekycProfile, profileWrapper.ekycProfile.getResources().getString(
                        R.string.invalid_password));
                // The toast is shown before the session is cleared, using the still-open screen as
                // its Context.
                AppUtils.clearSession(profileWrapper.ekycProfile);

            } else if (responseString.equals(ResponseCode.ACCOUNT_DEACTIVATED.toString())) {

                Integer resultCode = ResultCodes.ERROR;
                AppUtils.showToast(profileWrapper.ekycProfile, profileWrapper.ekycProfile.getResources().getString(
                        R.string.your_account_has_been_deactivated));

                AppUtils.clearSession(profileWrapper.ekycProfile);

            } else if (responseString.equals(ResponseCode.SESSION_EXPIRED.toString())) {

                // An expired session is cleared without any message to the user.
                AppUtils.clearSession(profileWrapper.ekycProfile);

            } else {
                try {
                    // getString and getJSONArray throw if status or error is missing; that lands
                    // in the catch below and shows the no-response toast.
                    JSONObject jsonObject = new JSONObject(responseString);
                    String status = jsonObject.getString("status");
                    JSONArray errors = jsonObject.getJSONArray("error");

                    // The error array is checked before the status, so a non-empty array opens the
                    // error dialog even when status is success.
                    if (errors.length() > 0) {
                        StringBuilder error_string = new StringBuilder();

                        // Each error object's JSON text goes on its own line: two errors give
                        // "{...}\n{...}", with one newline between them and none at the end.
                        for(int error_count = 0; error_count < errors.length(); error_count++) {
                            if(error_count > 0) {
                                error_string.append("\n");
                            }
                            error_string.append(errors.getJSONObject(error_count).toString());
                        }
                        // OK only dismisses the dialog through DialogOkAction, and cancel is
                        // handled by ErrorCancelListener; the profile screen stays open either
                        // way.
                        final ConfirmDialog confirmDialog = new ConfirmDialog(
                                profileWrapper.ekycProfile,
                                profileWrapper.ekycProfile.getResources().getString(R.string.error),
                                error_string.toString(),
                                false,
                                new RequestConfig(
                                        profileWrapper.ekycProfile.getResources().getString(R.string.ok),
                                        R.drawable.ic_baseline_check_30,
                                        new DialogOkAction()
                                ),
                                new RequestConfig(
                                        profileWrapper.ekycProfile.getResources().getString(R.string.cancel),
                                        R.drawable.ic_baseline_close_24,
                                        new ErrorCancelListener()
                                )
                        );
                        confirmDialog.show();
                    } else if (status.equals(ResponseCode.SUCCESS.toString())){

                        // isKycView only changes which toast is shown; both paths then finish the
                        // screen.
                        if (profileWrapper.ekycProfile.isKycView) {
                            Integer resultCode = ResultCodes.INFO;
                            AppUtils.showToast(profileWrapper.ekycProfile, profileWrapper.ekycProfile.getResources().getString(
                                    R.string.kyc_view_message));
                        } else {
                            Integer resultCode = ResultCodes.SUCCESS;
                            AppUtils.showToast(profileWrapper.ekycProfile, profileWrapper.ekycProfile.getResources().getString(
                                    R.string.profile_updated_successfully));
                        }

                        // Closes the profile screen after either success toast.
                        profileWrapper.ekycProfile.finish();

                    } else {

                        // Reached when the error array is empty and the status is anything other
                        // than success.
                        Integer resultCode = ResultCodes.ERROR;
                        AppUtils.showToast(profileWrapper.ekycProfile, profileWrapper.ekycProfile.getResources().getString(
                                R.string.profile_update_failed));

                    }

                } catch (Exception e) {
                    // Any failure while parsing the JSON or building the dialog ends here and is
                    // reported as a no-response toast.
                    e.printStackTrace();
                    Integer resultCode = ResultCodes.ERROR;
                    AppUtils.showToast(profileWrapper.ekycProfile, profileWrapper.ekycProfile.getResources().getString(
                            R.string.no_response));
                }
            }
        } else {
            // Response could not be decrypted: report it and tell the user
            FirebaseCrashlytics.getInstance().log(ApiUrls.EKYC_UPDATE);
            // The URL and the raw, undecrypted body are logged before the non-fatal exception is
            // recorded, so both are attached to that report.
            FirebaseCrashlytics.getInstance().log(main_response);
            FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Decryption Error"));
            // Both buttons only dismiss the dialog, through DialogDismissAction and
            // DialogCancelAction; the profile screen stays open.
            final ConfirmDialog confirmDialog = new ConfirmDialog(profileWrapper.ekycProfile,
                    profileWrapper.ekycProfile.getResources().getString(R.string.error),
                    profileWrapper.ekycProfile.getResources().getString(R.string.error_msg),
                    false,
                    new RequestConfig(
                            profileWrapper.ekycProfile.getResources().getString(R.string.ok),
                            R.drawable.ic_baseline_check_30,
                            new DialogDismissAction()
                    ),
                    new RequestConfig(
                            profileWrapper.ekycProfile.getResources().getString(R.string.cancel),
                            R.drawable.ic_baseline_close_24,
                            new DialogCancelAction()
                    )
            );
            confirmDialog.show();
        }
    }
}
