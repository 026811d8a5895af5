/*
 * Receives the result of a Firebase credential sign-in for CustomerVerifyOTP and shows a message
 * on failure. It records in the screen's mobileOtpValid flag whether the code was accepted.
 */
package com.fennotro;

import app.core.ResultCodes;

import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.AuthResult;
import com.fennotro.shreerecharge.R;
import app.core.AppUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;


public final class CustomerOtpVerifyResultListener implements OnCompleteListener<AuthResult> {
    public final CustomerVerifyOTP otp;

    public CustomerOtpVerifyResultListener(CustomerVerifyOTP otp) {
        this.otp = otp;
    }

    @Override
    public final void onComplete(Task<AuthResult> task) {
        Boolean result;
        if (task.isSuccessful()) {
            result = true;
        } else if (!(task.getException() instanceof FirebaseAuthInvalidCredentialsException)) {
            String message = task.getException() != null ? task.getException().getMessage() : null;
            // Failures other than a rejected code show the exception's message. They fall back to
            // the invalid-code text when there is no exception or no message.
            AppUtils.showMessage(otp, message != null ? message : otp.getResources().getString(R.string.invalid_code));
            result = false;
        } else {
            Integer messageType = ResultCodes.ERROR;
            AppUtils.showMessage(otp, otp.getResources().getString(R.string.invalid_code));
            result = false;
        }

        // Written only once the task completes, so until then the flag keeps its previous value.
        otp.mobileOtpValid = result;

    }
}
