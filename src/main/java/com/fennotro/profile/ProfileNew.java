package com.fennotro.profile;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import app.core.ApiUrls;
import app.core.SessionHelper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.fennotro.shreerecharge.R;

/**
 * The profile form opened from the profile screen, the QR prompt, the money transfer
 * instructions and the UTI registration. It is the e-KYC profile form (same fields, documents,
 * extras and checks) whose update goes to the plain profile update with ProfileNewUploadRequest.
 * Started with "is_uti_view", a successful update returns RESULT_OK to the caller instead of a
 * toast.
 */
public class ProfileNew extends EKYCProfile {

    public Boolean isFromUti = false;

    @Override
    public void onUpdateClick(View view) {
        isFromUti = getIntent().getBooleanExtra("is_uti_view", false);
        if (validateInputs()) {
            // Constructing the callbacks shows the progress dialog at once; the request and both
            // listeners share it.
            ProfileNewCallbacks callbacks = new ProfileNewCallbacks();
            ProfileNewUploadRequest request = new ProfileNewUploadRequest(callbacks, ApiUrls.UPDATE_PROFILE,
                    new ProfileUpdateResponseListener(callbacks), new ProfileNewErrorListener(callbacks));
            // One 60 second attempt, so a slow upload is not sent twice.
            request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            RequestQueue requestQueue = SessionHelper.getInstance(getApplicationContext()).getRequestQueue();
            requestQueue.add(request);
        }
    }

    /**
     * Holds the non-cancelable progress dialog of one update and the screen it belongs to.
     */
    public final class ProfileNewCallbacks {
        public final ProfileNew profileNew = ProfileNew.this;
        public Dialog dialog;

        public ProfileNewCallbacks() {
            dialog = new Dialog(ProfileNew.this);
            dialog.setContentView(R.layout.progress_dialog);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }

        /** Closes the dialog when it is still showing; a failure to close is only logged. */
        public static void dismissProgress(ProfileNewCallbacks callbacks) {
            if (callbacks.dialog != null && callbacks.dialog.isShowing()) {
                try {
                    callbacks.dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
