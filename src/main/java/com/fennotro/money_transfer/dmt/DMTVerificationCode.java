/*
 * Screen where the sender types the OTP for a money-transfer reference. onCreate wires the OTP
 * field to an in-app keyboard, reads the mobile number, reference and sender name from the intent,
 * and starts a 60-second countdown before a resend is allowed. Submitting sends a verify request,
 * and the resend link sends a resend request. Because both replies arrive in the same onResult,
 * requestMode is set before each send so that the reply is parsed the right way. A verified OTP
 * opens the beneficiaries screen and closes this one.
 */
package com.fennotro.money_transfer.dmt;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiResponseListener;
import app.core.ResponseCode;
import app.core.SimpleListener;

import com.mukesh.OtpView;
import com.fennotro.shreerecharge.R;
import com.fennotro.views.InAppKeyboard;

import java.util.HashMap;

import org.json.JSONObject;
import app.core.ApiCall;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.InputUtils;
import com.mukesh.OnOtpCompletionListener;
import app.ui.KeyboardSuppressTouchListener;


public class DMTVerificationCode extends AppCompatActivity implements SimpleListener, ApiResponseListener {

    public OtpView otpView;
    public InAppKeyboard keyboard;
    public TextView messageView, resendCodeView, counterView;
    public LinearLayout resendLayout;
    public String mobileNumber, referenceNumber, senderName;
    /**
     * The resend wait is 60000 ms, which is shown as 60 seconds on the counter.
     */
    public Long resendDelayMillis = 60000L;
    private CountDownTimer resendTimer;
    /**
     * requestMode holds the kind of request in flight. It starts at 0, which matches neither
     * verifyMode nor resendMode, so a reply that arrives before any request is ignored.
     */
    public Integer requestMode = 0, verifyMode = 1, resendMode = 2;
    public enum TimerStatus {
        STARTED,
        STOPPED
    }
    public static final int noneCode = 0;
    public void onResendCodeClick(View view) {
        // The mode has to be set before send so that the reply goes to the resend branch of
        // onResult. Note that the reference is sent as ref_id here but as reference_number when
        // verifying.
        requestMode = resendMode;
        HashMap<String, String> map = new HashMap<>();
        map.put("ref_id", AppUtils.encode(referenceNumber));
        ApiCall apiRequest = new ApiCall(this, this, ApiUrls.DMT_RESEND_OTP, map, this, true);
        apiRequest.send();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_m_t_verification_code);

        otpView = findViewById(R.id.otp_view);
        keyboard = findViewById(R.id.keyboard);
        messageView = findViewById(R.id.tvMessage);
        resendCodeView = findViewById(R.id.tvResendCode);
        counterView = findViewById(R.id.tvCounter);
        resendLayout = findViewById(R.id.resend_layout);

        otpView.setOnTouchListener(new KeyboardSuppressTouchListener());
        InputConnection ic = otpView.onCreateInputConnection(new EditorInfo());
        // The keyboard is given the OTP view's input connection and this activity as its submit
        // listener, so its submit key reaches onComplete.
        keyboard.setInputConnection(ic);
        keyboard.setSubmitListener(this);

        Intent intent = getIntent();
        // All three extras are required. If any one is missing, none of them is read, the fields
        // stay null and the message line keeps its layout text.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("ReferenceNumber") && intent.hasExtra("SenderName")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            referenceNumber = intent.getStringExtra("ReferenceNumber");
            messageView.setText(getResources().getString(R.string.verification_code_msg) + " " + mobileNumber);
            senderName = intent.getStringExtra("SenderName");
        }

        startResendCountdown();

        // Filling every OTP cell submits at once. The keyboard's submit key is a second path to
        // the same submitOtp.
        otpView.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public final void onOtpCompleted(String otp) {
               submitOtp();
            }
        });
    }

    @Override
    public final void onComplete() {
        submitOtp();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops onTick and onFinish from writing to views after the activity
        // is destroyed.
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        super.onDestroy();
    }

    public final void submitOtp() {
        Boolean cancel = false;
        View focusView = null;
        // the OTP has to be six characters long
        if (otpView.getText().toString().trim().equals("") || InputUtils.getTextLength(otpView) != 6) {
            cancel = true;
            focusView = otpView;
            AppUtils.showMessage(this, getResources().getString(R.string.please_enter_valid_otp));
        }
        if (cancel) {
            focusView.requestFocus();
        } else {
            // The mode is set before send so that the reply is handled as a verification.
            requestMode = verifyMode;
            HashMap<String, String> map = new HashMap<>();
            map.put("reference_number", AppUtils.encode(referenceNumber));
            map.put("otp", AppUtils.encode(otpView.getText().toString().trim()));
            ApiCall apiRequest = new ApiCall(this, this, ApiUrls.DMT_VERIFY_OTP, map, this, true);
            apiRequest.send();
        }
    }

    public final void startResendCountdown() {
        // The status sits in a one-element array so that the anonymous timer can assign it.
        final TimerStatus[] timerStatus = {TimerStatus.STOPPED};
        resendCodeView.setVisibility(View.GONE);
        timerStatus[0] = TimerStatus.STARTED;
        resendLayout.setVisibility(View.VISIBLE);
        // The counter starts at 60, which agrees with resendDelayMillis / 1000 for the default
        // delay.
        counterView.setText("60");
        resendTimer = new CountDownTimer(resendDelayMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks come every 1000 ms, and integer division keeps only whole seconds, so
                // 45500 ms remaining shows 45.
                counterView.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // When the wait ends, the counter goes back to the full delay in seconds, and the
                // countdown layout is swapped for the resend link.
                counterView.setText(String.valueOf(resendDelayMillis/1000));
                timerStatus[0] = TimerStatus.STOPPED;
                resendLayout.setVisibility(View.GONE);
                resendCodeView.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    @Override
    public final void onResult(String result, boolean isError) {
        // Error replies change nothing here, so the user can simply try again.
        if (!isError) {
            if (requestMode.compareTo(verifyMode) == 0) {
                try {
                    JSONObject object = new JSONObject(result);
                    String status = object.getString("status");
                    String message = object.getString("message");

                    // The server's message is shown whatever the status is, before the status is
                    // acted on.
                    AppUtils.showMessage(this, message);
                    if (status.equals(ResponseCode.DMT_OTP_VERIFIED.toString())) {
                        Intent intent = new Intent(this, DMTBeneficiaries.class);
                        intent.putExtra("MobileNumber", mobileNumber);
                        intent.putExtra("SenderName", senderName);
                        startActivity(intent);
                        // Finishing removes this screen, so Back from the beneficiaries screen
                        // does not come back to OTP entry.
                        finish();
                    } else if (status.equals(ResponseCode.DMT_OTP_INVALID.toString()) || status.equals(ResponseCode.DMT_OTP_FAILED.toString())) {
                        // An invalid or failed OTP clears the cells so the code can be entered
                        // again.
                        otpView.setText("");
                    }
                } catch (Exception e) {
                    // A reply without status or message is only logged, and the screen stays as it
                    // is.
                    e.printStackTrace();
                }
            } else if (requestMode.compareTo(resendMode) == 0) {
                try {
                    JSONObject object = new JSONObject(result);
                    String status = object.getString("status");
                    String message = object.getString("message");
                    AppUtils.showMessage(this, message);
                    if (status.equals(ResponseCode.DMT_OTP_RESENT.toString())) {
                        // A successful resend restarts the countdown, which hides the resend link
                        // again for the full delay.
                        startResendCountdown();
                    } else if (status.equals(ResponseCode.DMT_OTP_RESEND_FAILED.toString())) {
                        // the message has already been shown
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
