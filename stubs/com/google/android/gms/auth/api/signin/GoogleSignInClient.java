// Stand-in for Google Sign-In's client (play-services-auth is not served here; it is a sign-in
// service): its sign-in intent opens GoogleAccountPicker, which lists the device's Google accounts.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

public class GoogleSignInClient {
    private final Activity activity;

    GoogleSignInClient(Activity activity) {
        this.activity = activity;
    }

    /**
     * Opens the account picker. Started for a result, it answers with the picked account in the
     * "googleSignInAccount" extra, or with only a "googleSignInStatus" when the user backs out.
     */
    public Intent getSignInIntent() {
        return new Intent(activity, GoogleAccountPicker.class);
    }
}
