/*
 * Handles the outcome of a Firebase authentication task for the entered OTP. On success it returns
 * RESULT_OK to the screen that launched verification and closes this one. Otherwise it shows a
 * toast: the localized invalid-code text for a credential error, or the exception's own message.
 */
package com.fennotro.b2c;

import android.app.Activity;
import android.content.Intent;


import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.AuthResult;
import com.fennotro.shreerecharge.R;
import app.core.AppUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;


public final class OtpVerifyCompleteListener implements OnCompleteListener<AuthResult> {
    public final UserRegVerifyOTP activity;

    public OtpVerifyCompleteListener(UserRegVerifyOTP userRegVerifyOTP) {
        this.activity = userRegVerifyOTP;
    }

    @Override
    public final void onComplete(Task<AuthResult> gmsTask) {
        if (gmsTask.isSuccessful()) {
            Intent intent = new Intent(this.activity, UserRegistration.class);
            // The registration screen launches verification with request code 1234 and acts only
            // on RESULT_OK for that code, so this result is what moves the registration forward.
            this.activity.setResult(Activity.RESULT_OK, intent);
            this.activity.finish();
        } else if (gmsTask.getException() instanceof FirebaseAuthInvalidCredentialsException) {
            AppUtils.showToast(this.activity, this.activity.getResources().getString(R.string.invalid_code));
        } else {
            Exception exception = gmsTask.getException();
            // If the exception has no localized message, String.valueOf gives its toString. If
            // there is no exception at all, it gives "null".
            AppUtils.showToast(this.activity, exception != null && exception.getLocalizedMessage() != null
                    ? exception.getLocalizedMessage() : String.valueOf(exception));
        }
    }
}
