/*
 * Handles the Firebase sign-in result for CustomerVerifyMobileOTP. Success moves on to the
 * MobileNumberVerified screen, and failure shows a message chosen by the exception type.
 */
package com.fennotro;

import android.content.Intent;

import app.core.ResultCodes;

import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.AuthResult;
import com.fennotro.shreerecharge.R;
import app.core.AppUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;


public final class MobileOtpVerifyResultListener implements OnCompleteListener<AuthResult> {
    public final CustomerVerifyMobileOTP otp;

    public MobileOtpVerifyResultListener(CustomerVerifyMobileOTP otp) {
        this.otp = otp;
    }

    @Override
    public final void onComplete(Task<AuthResult> task) {
        if (task.isSuccessful()) {
            Intent intent = new Intent(otp, MobileNumberVerified.class);
            intent.putExtra("MobileNumber", otp.mobileNumber);
            intent.putExtra("ReferCode", otp.referCode);
            // The mobile number and refer code travel as extras, and the OTP screen is finished so
            // going back does not return to it.
            otp.startActivity(intent);
            otp.finish();
        } else if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
            Integer messageType = ResultCodes.ERROR;
            AppUtils.showMessage(otp, otp.getResources().getString(R.string.invalid_code));
        } else {
            Exception e = task.getException();
            // With no exception, String.valueOf gives the text null; an exception lacking a
            // localized message is shown through its toString.
            AppUtils.showMessage(otp, e != null && e.getLocalizedMessage() != null ? e.getLocalizedMessage() : String.valueOf(e));
        }
    }
}
