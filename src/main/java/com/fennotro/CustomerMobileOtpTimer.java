/*
 * Counts down the resend wait on the mobile OTP screen in one-second steps. It shows the seconds
 * left and, once done, swaps the countdown row for the resend text.
 */
package com.fennotro;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class CustomerMobileOtpTimer extends CountDownTimer {

  public final CustomerVerifyMobileOTP owner;

  public CustomerMobileOtpTimer(CustomerVerifyMobileOTP owner, long timeoutMillis) {
    super(timeoutMillis, 1000);
    this.owner = owner;
  }

  @Override
  public final void onFinish() {
    owner.countText.setText(String.valueOf(owner.resendTimeoutMillis / 1000));
    owner.countText.setText("60");
    CustomerVerifyMobileOTP.TimerStatus status = CustomerVerifyMobileOTP.TimerStatus.STOPPED;
    owner.resendLayout.setVisibility(View.GONE);
    owner.resendOtpText.setVisibility(View.VISIBLE);
  }

  @Override
  public final void onTick(long l) {
    // Integer division drops the fraction, so 59,400 ms left shows as 59.
    owner.countText.setText(String.valueOf(l / 1000));
  }
}
