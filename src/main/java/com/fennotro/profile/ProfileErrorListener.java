/*
 * Handles a failed Volley request from the Profile screen by first closing its progress dialog,
 * then handing the error and the activity to the shared Volley error display.
 */
package com.fennotro.profile;

import app.core.VolleyErrors;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import app.core.ApiUrls;

public final class ProfileErrorListener implements Response.ErrorListener {
    public final Profile.ProgressDialogHelper profile;

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        Profile.ProgressDialogHelper.dismissDialog(this.profile);
        VolleyErrors.showVolleyError(this.profile.activity, volleyError, ApiUrls.ERROR_TAG);
    }

    public ProfileErrorListener(Profile.ProgressDialogHelper profile) {
        this.profile = profile;
    }
}
