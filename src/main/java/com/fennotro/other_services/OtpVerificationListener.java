package com.fennotro.other_services;

import android.content.Intent;

import core.AppUtils;
import app.core.ResultCodes;
import tasks.GmsTask;
import tasks.OnTaskCompleteListener;

import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.fennotro.shreerecharge.R;

public final
class OtpVerificationListener implements OnTaskCompleteListener<Object> {	
	public final VerifyFirebaseMobileOTP otp;
	public OtpVerificationListener(VerifyFirebaseMobileOTP target){  otp=target; }
	@Override
	public final void onComplete(GmsTask<Object> task) {
            // On success, the verified number is passed on and this screen is finished, so Back
            // skips it.
            if (task.isSuccessful()) {
                Intent i=new Intent(otp, MemberRegistration.class);
				i.putExtra("MobileNumber", otp.mobileNumber);
				otp.startActivity(i);
				otp.finish();
            } else {
                // Only invalid-code failures show a message; other failures show nothing.
                if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                    Integer res=ResultCodes.FAILURE;
                    AppUtils.showToast(otp, otp.getResources().getString(R.string.invalid_code));
                }
            }
	}
}
