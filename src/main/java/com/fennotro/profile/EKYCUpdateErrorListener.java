/*
 * Handles a failed eKYC update request: it first closes the progress dialog through the holder,
 * then shows the Volley error on the profile screen, tagged with the EKYC_UPDATE URL.
 */
package com.fennotro.profile;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.core.VolleyErrors;
import app.core.ApiUrls;

public final class EKYCUpdateErrorListener implements Response.ErrorListener {
    public final EKYCProfile.ProgressDialogHolder profileWrapper;
    public EKYCUpdateErrorListener(EKYCProfile.ProgressDialogHolder profileWrapper) { this.profileWrapper = profileWrapper; }

    @Override
    public final void onErrorResponse(VolleyError error) {
        EKYCProfile.ProgressDialogHolder.dismissDialog(profileWrapper);
        VolleyErrors.showVolleyError(profileWrapper.ekycProfile, error, ApiUrls.EKYC_UPDATE);
    }
}
