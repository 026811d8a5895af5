package com.fennotro.other_services;

import android.os.CountDownTimer;
import android.view.View;

public final
class OtpCountdownTimer extends CountDownTimer  {
	public final VerifyFirebaseMobileOTP otp;

	
	public OtpCountdownTimer(VerifyFirebaseMobileOTP target, long l){
		// A 1000 ms interval gives one tick per second over l milliseconds.
		super(l,1000L); 
		otp=target;
	}
	@Override
	public final void onFinish() { 
		long val=otp.timerMillis.longValue()/1000L;
		otp.countText.setText(String.valueOf(val));
		String msg="60";
		// This overwrites the value set just above, so the label always resets to 60.
		otp.countText.setText(msg);
		VerifyFirebaseMobileOTP.TimerStatus timerStatus=VerifyFirebaseMobileOTP.TimerStatus.STOPPED;
		otp.resendLayout.setVisibility(View.GONE);
		otp.resendText.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onTick(long l) {
        // Whole seconds remaining are shown, for example 59400 ms shows "59".
        long val = l / 1000L;
        otp.countText.setText(String.valueOf(val));
    	}
}
