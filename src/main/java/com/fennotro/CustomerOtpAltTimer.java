/*
 * Drives the mobile-number resend countdown on CustomerVerifyOTP, ticking each second. When it
 * ends, the mobile countdown row is hidden and the mobile resend text is shown.
 */
package com.fennotro;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class CustomerOtpAltTimer extends CountDownTimer {

  public final CustomerVerifyOTP owner;

  public CustomerOtpAltTimer(CustomerVerifyOTP owner, long timeoutMillis) {
    super(timeoutMillis, 1000);
    this.owner = owner;
  }

  @Override
  public final void onFinish() {
    owner.mobileCountText.setText(String.valueOf(owner.resendTimeoutMillis / 1000));
    owner.mobileCountText.setText("60");
    owner.mobileResendLayout.setVisibility(View.GONE);
    owner.resendMobileText.setVisibility(View.VISIBLE);
  }

  @Override
  public final void onTick(long l) {
    // Shows whole seconds left, so 1,999 ms shows as 1.
    owner.mobileCountText.setText(String.valueOf(l / 1000));
  }
}
