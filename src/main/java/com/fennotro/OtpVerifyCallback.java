package com.fennotro;

import android.content.Intent;

import androidx.annotation.NonNull;


import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.AuthResult;
import com.fennotro.shreerecharge.R;
import app.core.AppUtils;

/**
 * Sign-in result for VerifyOTP. On success it moves on to ForgotPassword with the verified number.
 * A wrong code shows a toast, and any other failure shows the error's message.
 */
public final class OtpVerifyCallback implements OnCompleteListener<AuthResult> {
    public final VerifyOTP verifyOtp;

    public OtpVerifyCallback(VerifyOTP activity) {
        this.verifyOtp = activity;
    }

    @Override
    public void onComplete(@NonNull Task<AuthResult> task) {
        if (task.isSuccessful()) {
            Intent intent = new Intent(verifyOtp, ForgotPassword.class);
            intent.putExtra("MobileNumber", verifyOtp.mobileNumber);
            verifyOtp.startActivity(intent);
            // Finishing removes VerifyOTP from the back stack, so Back does not return to code
            // entry.
            verifyOtp.finish();
        } else if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
            AppUtils.showToast(verifyOtp, verifyOtp.getResources().getString(R.string.invalid_code));
        } else {
            Exception exception = task.getException();
            AppUtils.showToast(verifyOtp, exception != null && exception.getLocalizedMessage() != null
                    ? exception.getLocalizedMessage() : String.valueOf(exception));
        }
    }
}
