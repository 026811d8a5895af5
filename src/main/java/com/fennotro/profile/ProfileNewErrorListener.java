package com.fennotro.profile;

import app.core.VolleyErrors;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import app.core.ApiUrls;

/* Error listener for the ProfileNew request
 */
public final class ProfileNewErrorListener implements Response.ErrorListener {

    public final ProfileNew.ProfileNewCallbacks callback;

    public ProfileNewErrorListener(ProfileNew.ProfileNewCallbacks callback) {
        this.callback = callback;
    }

    /**
     * Dismisses the progress and shows the request error
     */
    @Override
    public final void onErrorResponse(VolleyError error) {
        // The progress is cleared before the error appears, and the error is reported for the
        // PROFILE endpoint.
        ProfileNew.ProfileNewCallbacks.dismissProgress(callback);
        VolleyErrors.showVolleyError(callback.profileNew, error, ApiUrls.PROFILE);
    }
}
