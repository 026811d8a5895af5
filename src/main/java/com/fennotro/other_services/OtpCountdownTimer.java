/*
 * Drives the OTP screen's countdown. Each one-second tick writes the whole seconds left into
 * countText, and when time runs out the resend layout is hidden and resendText is shown.
 */
package com.fennotro.other_services;

import android.os.CountDownTimer;
import android.view.View;

public final
class OtpCountdownTimer extends CountDownTimer  {
	public final VerifyFirebaseMobileOTP otp;

	
	public OtpCountdownTimer(VerifyFirebaseMobileOTP target, long millisInFuture){
		// A 1000 ms interval gives one tick per second over millisInFuture milliseconds.
		super(millisInFuture,1000L); 
		otp=target;
	}
	@Override
	public final void onFinish() { 
		long val=otp.timerMillis.longValue()/1000L;
		otp.countText.setText(String.valueOf(val));
		otp.countText.setText("60");
		otp.resendLayout.setVisibility(View.GONE);
		otp.resendText.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onTick(long millisUntilFinished) {
        // Integer division truncates, so 59500 ms left shows as 59.
        long val = millisUntilFinished / 1000L;
        otp.countText.setText(String.valueOf(val));
    	}
}
