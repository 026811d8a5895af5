/*
 * Handles a failed Volley request from the Profile1 screen by first closing its progress dialog,
 * then handing the error and the activity to the shared Volley error display.
 */
package com.fennotro.profile;

import app.core.VolleyErrors;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import app.core.ApiUrls;

public final class Profile1ErrorListener implements Response.ErrorListener {
    public final Profile1.ProgressDialog profile;

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        Profile1.ProgressDialog.dismissDialog(this.profile);
        VolleyErrors.showVolleyError(this.profile.activity, volleyError, ApiUrls.ERROR_TAG);
    }

    public Profile1ErrorListener(Profile1.ProgressDialog profile) {
        this.profile = profile;
    }
}
