/*
 * Completes the OTP step of login for VerifyLoginOTP. A successful Firebase sign-in hands off to
 * LoginNavigator, and a failed one leaves the user on the screen with a message.
 */
package com.fennotro;

import app.core.LoginNavigator;
import app.core.ResultCodes;

import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.AuthResult;
import com.fennotro.shreerecharge.R;
import android.content.Context;
import app.core.AppUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;


public final class VerifyLoginOtpResultListener implements OnCompleteListener<AuthResult> {
    public final VerifyLoginOTP otp;

    public VerifyLoginOtpResultListener(VerifyLoginOTP otp) {
        this.otp = otp;
    }

    @Override
    public final void onComplete(Task<AuthResult> task) {
        // The number and password are saved before the Firebase token request, which continues the
        // login. An invalid code shows its own message, and other failures show the error's message.
        if (task.isSuccessful()) {
            AppUtils.saveCredentials(otp, otp.mobileNumber, otp.password);

            LoginNavigator loginNavigator = new LoginNavigator();
            // A fresh LoginNavigator is built for each success, and the OTP activity fills both of
            // its arguments.
            loginNavigator.requestFirebaseToken(otp, otp);
        } else if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
            Integer messageType = ResultCodes.ERROR;
            AppUtils.showMessage(otp, otp.getResources().getString(R.string.invalid_code));
        } else {
            Exception exception = task.getException();
            // A missing exception is shown as the text null, and one without a localized message
            // is shown through its toString.
            AppUtils.showMessage(otp, exception != null && exception.getLocalizedMessage() != null
                    ? exception.getLocalizedMessage() : String.valueOf(exception));
        }
    }
}
