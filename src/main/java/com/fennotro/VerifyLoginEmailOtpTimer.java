/*
 * One-second countdown for the resend wait on VerifyLoginEmailOTP. Each tick shows the seconds
 * left, and the finish hides the countdown row and shows the resend text.
 */
package com.fennotro;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class VerifyLoginEmailOtpTimer extends CountDownTimer {

  public final VerifyLoginEmailOTP owner;

  public VerifyLoginEmailOtpTimer(VerifyLoginEmailOTP owner, long timeoutMillis) {
    super(timeoutMillis, 1000);
    this.owner = owner;
  }

  @Override
  public final void onFinish() {
    owner.countText.setText(String.valueOf(owner.timeoutMillis / 1000));
    owner.countText.setText("60");
    VerifyLoginEmailOTP.TimerStatus status = VerifyLoginEmailOTP.TimerStatus.STOPPED;
    owner.resendLayout.setVisibility(View.GONE);
    owner.resendText.setVisibility(View.VISIBLE);
  }

  @Override
  public final void onTick(long l) {
    // Shows seconds left, rounded down, so 30,999 ms shows 30.
    owner.countText.setText(String.valueOf(l / 1000));
  }
}
