/*
 * Drives the email resend countdown on CustomerVerifyOTP, updating its seconds label each second.
 * At the end it hides the email countdown row to reveal the email resend text.
 */
package com.fennotro;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class CustomerOtpTimer extends CountDownTimer {

  public final CustomerVerifyOTP owner;

  public CustomerOtpTimer(CustomerVerifyOTP owner, long timeoutMillis) {
    super(timeoutMillis, 1000);
    this.owner = owner;
  }

  @Override
  public final void onFinish() {
    owner.emailCountText.setText(String.valueOf(owner.resendTimeoutMillis / 1000));
    owner.emailCountText.setText("60");
    owner.emailResendLayout.setVisibility(View.GONE);
    owner.resendEmailText.setVisibility(View.VISIBLE);
  }

  @Override
  public final void onTick(long l) {
    // Truncates to whole seconds, so 500 ms shows 0.
    owner.emailCountText.setText(String.valueOf(l / 1000));
  }
}
