/*
 * Handles the server's reply to the document upload. The progress dialog closes first, then the
 * body is decrypted. The text is matched in order against ResponseCode sentinels: invalid request,
 * something wrong, PIN required, invalid password, deactivated account and logout. Anything else
 * is parsed as JSON carrying a status and a message. Only status "1" sets RESULT_OK and finishes
 * the upload screen from here.
 */
package com.fennotro.money_transfer.aeps.teldevik;

import android.app.Activity;
import android.content.Intent;

import com.android.volley.Response;

import app.core.ResponseCode;
import app.core.ResultCodes;

import com.fennotro.EnterPIN;
import com.fennotro.shreerecharge.R;

import org.json.JSONObject;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.dialog.ConfirmDialog;
import app.request.RequestConfig;
import com.android.volley.NetworkResponse;
import com.google.firebase.crashlytics.FirebaseCrashlytics;


public final class UploadResponseListener implements Response.Listener<NetworkResponse> {

    /**
     * The same holder passed to UploadRequest; it supplies the activity used for toasts, dialogs
     * and navigation, and the dialog to close.
     */
    public final TeldevikAEPSUploadDocuments.ProgressDialogHolder progressDialogHolder;

    @Override
    public final void onResponse(NetworkResponse response) {
        // Closing the dialog before any other step means no branch below, errors included, leaves
        // the spinner showing.
        TeldevikAEPSUploadDocuments.ProgressDialogHolder.dismissDialog(progressDialogHolder);
        // new String(byte[]) decodes the body with the platform's default charset.
        final String enc_data = new String(response.data);
        String dec_data = AppUtils.decrypt(enc_data);
        // A null decrypt result goes to the else branch. That branch passes the URL, the raw body
        // and a RuntimeException to Crashlytics, then shows an error dialog.
        if (dec_data != null) {
            // Both forms of the invalid-request sentinel get the same toast.
            if (dec_data.equals(ResponseCode.INVALID_REQUEST.toString()) || dec_data.equals(ResponseCode.INVALID_REQUEST_ALT.toString())) {
                Integer toastType = ResultCodes.ERROR;
                AppUtils.showToast(progressDialogHolder.activity, progressDialogHolder.activity.getResources().getString(R.string.invalid_request));
            } else {
                if (dec_data.equals(ResponseCode.SOMETHING_WRONG.toString())) {
                    Integer toastType = ResultCodes.ERROR;
                    AppUtils.showToast(progressDialogHolder.activity, progressDialogHolder.activity.getResources().getString(R.string.something_went_wrong));
                } else if (dec_data.equals(ResponseCode.PIN_REQUIRED.toString())) {
                    // EnterPIN opens on top of this screen, which is not finished and stays in the
                    // back stack.
                    Intent intent = new Intent(progressDialogHolder.activity, EnterPIN.class);
                    progressDialogHolder.activity.startActivity(intent);
                } else if (dec_data.equals(ResponseCode.INVALID_PASSWORD.toString())) {
                    Integer toastType = ResultCodes.ERROR;
                    AppUtils.showToast(progressDialogHolder.activity, progressDialogHolder.activity.getResources().getString(R.string.invalid_password));
                    // Both invalid password and deactivated account show their message before
                    // logging out.
                    AppUtils.logout(progressDialogHolder.activity);
                } else if (dec_data.equals(ResponseCode.ACCOUNT_DEACTIVATED.toString())) {
                    Integer toastType = ResultCodes.ERROR;
                    AppUtils.showToast(progressDialogHolder.activity, progressDialogHolder.activity.getResources().getString(R.string.your_account_has_been_deactivated));
                    AppUtils.logout(progressDialogHolder.activity);
                } else if (dec_data.equals(ResponseCode.LOGOUT.toString())) {
                    // LOGOUT logs out without showing a message.
                    AppUtils.logout(progressDialogHolder.activity);
                } else {
                    try {
                        // Any reply that matches no sentinel must be JSON with status and message
                        // keys; a parse error or a missing key goes to the catch, which shows
                        // no_response.
                        JSONObject jsonObject = new JSONObject(dec_data);
                        final String isSuccess = jsonObject.getString("status");
                        final String message = jsonObject.getString("message");

                        // For example, {"status":"1","message":"Uploaded"} shows the message,
                        // returns RESULT_OK and closes the screen, while {"status":"0",...} only
                        // shows the message and leaves the screen open for another try.
                        if (isSuccess.equals("1")) {
                            Integer toastType = ResultCodes.SUCCESS;
                            AppUtils.showToast(progressDialogHolder.activity, message);
                            // The target class is never started; the intent only carries the
                            // result back to the screen that started the upload screen.
                            Intent intent = new Intent(progressDialogHolder.activity, TeldevikAEPSBeneficiaries.class);
                            progressDialogHolder.activity.setResult(Activity.RESULT_OK, intent);
                            progressDialogHolder.activity.finish();
                        } else {
                            Integer toastType = ResultCodes.WARNING;
                            AppUtils.showToast(progressDialogHolder.activity, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Integer toastType = ResultCodes.ERROR;
                        AppUtils.showToast(progressDialogHolder.activity, progressDialogHolder.activity.getResources().getString(R.string.no_response));
                    }
                }
            }
        } else {
            FirebaseCrashlytics.getInstance().log(ApiUrls.TELDEVIK_UPLOAD);
            FirebaseCrashlytics.getInstance().log(enc_data);
            FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Decryption Error"));
            TeldevikAEPSUploadDocuments activity = progressDialogHolder.activity;
            String title = activity.getResources().getString(R.string.error);
            String message = activity.getResources().getString(R.string.error_msg);
            String okText = activity.getResources().getString(R.string.ok);
            // Both buttons only dismiss the dialog, and neither starts a new upload.
            OkClickListener okClickListener = new OkClickListener();
            RequestConfig okButton = new RequestConfig(okText, R.drawable.ic_baseline_check_30, okClickListener);
            String cancelText = activity.getResources().getString(R.string.cancel);
            CancelClickListener cancelClickListener = new CancelClickListener();
            RequestConfig cancelButton = new RequestConfig(cancelText, R.drawable.ic_baseline_close_24, cancelClickListener);
            new ConfirmDialog(activity, title, message, false, okButton, cancelButton).show();
        }
    }

    /**
     * Keeps the holder that onUploadClick also passed to the request and the error listener.
     */
    public UploadResponseListener(TeldevikAEPSUploadDocuments.ProgressDialogHolder progressDialogHolder) {
        this.progressDialogHolder = progressDialogHolder;
    }
}
