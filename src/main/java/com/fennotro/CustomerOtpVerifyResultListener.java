package com.fennotro;

import core.AppUtils;
import app.core.ResultCodes;

import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.fennotro.shreerecharge.R;

import tasks.GmsTask;
import tasks.TaskCompleteListener;

/**
 * Stores in mobileOtpValid whether the mobile code was accepted.
 */
public final class CustomerOtpVerifyResultListener implements TaskCompleteListener<Object> {
    public final CustomerVerifyOTP otp;

    public CustomerOtpVerifyResultListener(CustomerVerifyOTP otp) {
        this.otp = otp;
    }

    @Override
    public final void onComplete(GmsTask<Object> task) {
        Boolean result;
        if (task.isSuccessful()) {
            result = true;
        } else if (!(task.getException() instanceof FirebaseAuthInvalidCredentialsException)) {
            return;
        } else {
            Integer messageType = ResultCodes.ERROR;
            AppUtils.showMessage(otp, otp.getResources().getString(R.string.invalid_code));
            result = false;
        }

        otp.mobileOtpValid = result;

    }
}
