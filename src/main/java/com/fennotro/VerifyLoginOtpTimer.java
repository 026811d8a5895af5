/*
 * Counts down the resend delay on VerifyLoginOTP one second at a time, updating its count label.
 * At the end it replaces the countdown row with the resend text.
 */
package com.fennotro;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class VerifyLoginOtpTimer extends CountDownTimer {

  public final VerifyLoginOTP owner;

  public VerifyLoginOtpTimer(VerifyLoginOTP owner, long timeoutMillis) {
    super(timeoutMillis, 1000);
    this.owner = owner;
  }

  @Override
  public final void onFinish() {
    owner.countText.setText(String.valueOf(owner.timeoutMillis / 1000));
    owner.countText.setText("60");
    VerifyLoginOTP.TimerStatus status = VerifyLoginOTP.TimerStatus.STOPPED;
    owner.resendLayout.setVisibility(View.GONE);
    owner.resendText.setVisibility(View.VISIBLE);
  }

  @Override
  public final void onTick(long l) {
    // Uses integer division, so 2,500 ms shows 2.
    owner.countText.setText(String.valueOf(l / 1000));
  }
}
