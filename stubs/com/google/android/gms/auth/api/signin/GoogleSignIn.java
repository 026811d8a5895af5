// Stand-in for Google Sign-In (play-services-auth is not served here; it is a sign-in service):
// it hands out a client whose sign-in intent opens the stand-in account picker.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

public final class GoogleSignIn {

    /** A client for the activity; the options are not looked at (the picker always gives the e-mail, name, photo and an ID token). */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }
}
