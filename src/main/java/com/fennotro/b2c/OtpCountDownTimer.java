/*
 * Runs the OTP wait on the verification screen, updating its count label once per second (the 1000
 * ms interval). When time runs out it hides the screen's resend layout and shows its resend text.
 */
package com.fennotro.b2c;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class OtpCountDownTimer extends CountDownTimer {
    public final UserRegVerifyOTP verifyActivity;

    public OtpCountDownTimer(UserRegVerifyOTP userRegVerifyOTP, long millisInFuture) {
        super(millisInFuture, 1000);
        this.verifyActivity = userRegVerifyOTP;
    }

    public final void onTick(long millisUntilFinished) {
        // Integer division truncates, so 59,400 ms left shows "59".
        this.verifyActivity.countText.setText(String.valueOf(millisUntilFinished / 1000));
    }

    public final void onFinish() {
        this.verifyActivity.countText.setText(String.valueOf(this.verifyActivity.timeoutMillis.longValue() / 1000));
        this.verifyActivity.countText.setText("60");
        this.verifyActivity.resendLayout.setVisibility(View.GONE);
        this.verifyActivity.resendText.setVisibility(View.VISIBLE);
    }
}
