/*
 * Resend countdown for VerifyOTP, started from its onCodeSent callback. It shows the seconds left
 * each second and, when it runs out, hides the countdown row and reveals the resend text.
 */
package com.fennotro;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class VerifyOtpTimer extends CountDownTimer {

  public final VerifyOTP owner;

  public VerifyOtpTimer(VerifyOTP owner, long timeoutMillis) {
    super(timeoutMillis, 1000);
    this.owner = owner;
  }

  @Override
  public final void onFinish() {
    owner.countText.setText(String.valueOf(owner.resendTimeoutMillis / 1000));
    owner.countText.setText("60");
    VerifyOTP.TimerStatus status = VerifyOTP.TimerStatus.STOPPED;
    owner.resendLayout.setVisibility(View.GONE);
    owner.resendText.setVisibility(View.VISIBLE);
  }

  @Override
  public final void onTick(long l) {
    // Rounded down, so 999 ms shows 0.
    owner.countText.setText(String.valueOf(l / 1000));
  }
}
