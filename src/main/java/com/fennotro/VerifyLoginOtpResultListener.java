package com.fennotro;

import core.AppUtils;
import app.core.LoginNavigator;
import app.core.ResultCodes;

import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.fennotro.shreerecharge.R;

import tasks.GmsTask;
import tasks.TaskCompleteListener;

public final class VerifyLoginOtpResultListener implements TaskCompleteListener<Object> {
    public final VerifyLoginOTP otp;

    public VerifyLoginOtpResultListener(VerifyLoginOTP otp) {
        this.otp = otp;
    }

    @Override
    public final void onComplete(GmsTask<Object> task) {
        // The number and password are saved before the Firebase token request, which continues the
        // login. Only an invalid code shows a message, and other failures are silent.
        if (task.isSuccessful()) {
            AppUtils.saveLoginDetails(otp, otp.mobileNumber, otp.password);

            LoginNavigator loginNavigator = new LoginNavigator();
            loginNavigator.requestFirebaseToken(otp, otp);
        } else if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
            Integer messageType = ResultCodes.ERROR;
            AppUtils.showMessage(otp, otp.getResources().getString(R.string.invalid_code));
        }
    }
}
