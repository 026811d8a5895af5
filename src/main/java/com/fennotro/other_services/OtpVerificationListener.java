/*
 * Reacts to the result of a Firebase phone sign-in on the OTP screen. Success opens
 * MemberRegistration with the verified mobile number, and a rejected code shows a toast.
 */
package com.fennotro.other_services;

import android.content.Intent;

import app.core.ResultCodes;

import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.fennotro.shreerecharge.R;
import app.core.AppUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;

public final
class OtpVerificationListener implements OnCompleteListener<AuthResult> {	
	public final VerifyFirebaseMobileOTP otp;
	public OtpVerificationListener(VerifyFirebaseMobileOTP target){  otp=target; }
	@Override
	public final void onComplete(Task<AuthResult> task) {
            if (task.isSuccessful()) {
                Intent i=new Intent(otp, MemberRegistration.class);
				// MemberRegistration receives the number under the extra key MobileNumber.
				i.putExtra("MobileNumber", otp.mobileNumber);
				otp.startActivity(i);
				// Finishing the OTP screen after starting registration removes it from the back
				// stack.
				otp.finish();
            } else {
                // Only invalid-credential failures produce feedback; any other failure leaves the
                // screen unchanged and shows no message.
                if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                    Integer res=ResultCodes.ERROR;
                    AppUtils.showToast(otp, otp.getResources().getString(R.string.invalid_code));
                }
            }
	}
}
