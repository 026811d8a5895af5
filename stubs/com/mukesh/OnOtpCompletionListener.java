// Stand-in for the OtpView library's listener (com.mukesh:otpview is not served here).
package com.mukesh;

public interface OnOtpCompletionListener {
    void onOtpCompleted(String otp);
}
