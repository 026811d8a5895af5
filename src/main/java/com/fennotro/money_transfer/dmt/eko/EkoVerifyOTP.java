/*
 * Collects a 6-digit one-time code through an in-app keyboard and sends it to the server with the
 * mobile number and reference id taken from the launching Intent. Verification starts when the
 * OtpView reports a complete code or when the keyboard's submit calls onComplete; both paths go
 * through verifyOtp. A 60-second CountDownTimer hides the resend link until it runs out. A resend
 * stores the new reference id and restarts the timer. currentAction records which request was sent
 * last so onResult can tell a verify reply from a resend reply, and a successful verify returns
 * RESULT_OK and closes the screen.
 */
package com.fennotro.money_transfer.dmt.eko;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ResultCodes;
import app.core.SimpleListener;

import com.mukesh.OtpView;
import com.fennotro.shreerecharge.R;
import com.fennotro.views.InAppKeyboard;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.InputUtils;
import com.mukesh.OnOtpCompletionListener;

public class EkoVerifyOTP extends AppCompatActivity implements SimpleListener, ApiResponseListener {

    public static final int ZERO = 0;

    public OtpView otpView;
    public InAppKeyboard keyboard;
    public TextView messageText, resendCodeText, counterText;
    public LinearLayout resendLayout;

    /**
     * refId comes from the Intent and is replaced by each successful resend, so the next verify
     * sends the latest reference.
     */
    public String mobileNumber, refId = "";
    /**
     * 60 seconds. It sets both the countdown length and the value shown when the countdown ends.
     */
    public Long timeoutMillis = 60 * 1000L;

    private CountDownTimer countDownTimer;

    public enum TimerStatus {
        STARTED,
        STOPPED
    }

    /**
     * currentAction starts at 0, matching neither action, and is set to verifyAction or
     * resendAction just before each request so onResult can route the reply.
     */
    public Integer currentAction = 0, verifyAction = 1, resendAction = 2;
    /**
     * Chooses which screen class goes into the result Intent when a resend reply has status "1".
     */
    public Boolean isMobileVerification = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eko_verify_otp);

        otpView = findViewById(R.id.otp_view);
        keyboard = findViewById(R.id.keyboard);
        messageText = findViewById(R.id.tvMessage);
        resendCodeText = findViewById(R.id.tvResendCode);
        counterText = findViewById(R.id.tvCounter);
        resendLayout = findViewById(R.id.resend_layout);

        // Touching the code field reveals the in-app keyboard. Returning true consumes the touch.
        otpView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                keyboard.setVisibility(View.VISIBLE);
                return true;
            }
        });

        // The keyboard types into otpView through this connection, and its submit key calls
        // onComplete on this activity.
        InputConnection connection = otpView.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(connection);
        keyboard.setSubmitListener(this);

        Intent intent = getIntent();
        // Both extras are required. Otherwise mobileNumber stays null and the prompt keeps its
        // layout text.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("otp_ref_id")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            refId = intent.getStringExtra("otp_ref_id");
            messageText.setText(getResources().getString(R.string.verification_code_msg) + " " + mobileNumber);

            if (intent.hasExtra("isMobileVerification"))
                isMobileVerification = intent.getBooleanExtra("isMobileVerification", false);
        }

        otpView.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
                verifyOtp();
            }
        });

        // The countdown starts at once, so the resend link stays hidden for the first 60 seconds.
        startTimer();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its callbacks don't update views after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public final void onComplete() {
        verifyOtp();
    }

    public final void verifyOtp() {
        Boolean flag = true;
        // A blank code or one that is not exactly 6 characters long, such as "12345", shows an
        // error and refocuses the field, and no request is sent.
        if (otpView.getText().toString().trim().equals("") || InputUtils.getTextLength(otpView) != 6) {
            flag = false;
            Integer messageType = ResultCodes.ERROR;
            AppUtils.showMessage(EkoVerifyOTP.this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        }

        if (flag) {
            // Set before sending so onResult treats the reply as a verification.
            currentAction = verifyAction;

            HashMap<String, String> data = new HashMap<>();
            data.put("mobile_number", AppUtils.encode(mobileNumber));
            data.put("otp", AppUtils.encode(otpView.getText().toString().trim()));
            data.put("ref_no", AppUtils.encode(refId));

            ApiCall apiRequest = new ApiCall(EkoVerifyOTP.this, EkoVerifyOTP.this, ApiUrls.EKO_VERIFY_OTP, data, this, true);
            apiRequest.send();
        }
    }

    public void onResendCodeClick(View view) {
        currentAction = resendAction;

        HashMap<String, String> data = new HashMap<>();
        data.put("mobile_number", AppUtils.encode(mobileNumber));

        ApiCall apiRequest = new ApiCall(EkoVerifyOTP.this, EkoVerifyOTP.this, ApiUrls.EKO_RESEND_OTP, data, this, true);
        apiRequest.send();
    }

    @Override
    public final void onResult(String result, boolean isError) {
        if (!isError) {
            // compareTo compares the Integer values, not the object references.
            if (currentAction.compareTo(verifyAction) == 0) {
                try {
                    JSONObject obj = new JSONObject(result);
                    String status = obj.getString("status");
                    String message = obj.getString("message");

                    // Status "2" accepts the code: the caller gets RESULT_OK and this screen
                    // closes. Status "1" only shows the message and leaves the screen open so the
                    // code can be re-entered.
                    if (status.equals("2")) {
                        Integer messageType = ResultCodes.SUCCESS;
                        AppUtils.showMessage(EkoVerifyOTP.this, message);
                        setResult(RESULT_OK, new Intent(EkoVerifyOTP.this, EkoCustomerRegistration.class));
                        finish();
                    } else if (status.equals("1")) {
                        Integer messageType = ResultCodes.ERROR;
                        AppUtils.showMessage(EkoVerifyOTP.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (currentAction.compareTo(resendAction) == 0) {
                try {
                    JSONObject obj = new JSONObject(result);
                    String status = obj.getString("status");
                    String message = obj.getString("message");

                    // A successful resend carries a new otp_ref_id under data, which replaces
                    // refId before the countdown restarts.
                    if (status.equals("2")) {
                        Integer messageType = ResultCodes.SUCCESS;
                        AppUtils.showMessage(EkoVerifyOTP.this, message);
                        JSONObject resendObj = obj.getJSONObject("data");
                        refId = resendObj.getString("otp_ref_id");
                        startTimer();
                    } else if (status.equals("1")) {
                        Integer messageType = ResultCodes.INFO;
                        AppUtils.showMessage(EkoVerifyOTP.this, message);
                        setResult(RESULT_OK,
                                isMobileVerification
                                        ? new Intent(EkoVerifyOTP.this, EkoMobileVerification.class)
                                        : new Intent(EkoVerifyOTP.this, EkoCustomerRegistration.class));
                        finish();
                    } else if (status.equals("3")) {
                        Integer messageType = ResultCodes.ERROR;
                        AppUtils.showMessage(EkoVerifyOTP.this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows the countdown row and hides the resend link until onFinish swaps them back. Each tick
     * shows the whole seconds left, so 45800 ms shows 45.
     */
    public final void startTimer() {
        resendCodeText.setVisibility(View.GONE);
        TimerStatus timerStatus = TimerStatus.STARTED;
        resendLayout.setVisibility(View.VISIBLE);
        // The starting text "60" matches timeoutMillis / 1000 only while the timeout stays at 60
        // seconds.
        counterText.setText("60");

        countDownTimer = new CountDownTimer(timeoutMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                counterText.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // Puts the counter back to the full timeout so it reads 60 before the next
                // restart.
                counterText.setText(String.valueOf(timeoutMillis / 1000));
                TimerStatus timerStatus = TimerStatus.STOPPED;
                resendLayout.setVisibility(View.GONE);
                resendCodeText.setVisibility(View.VISIBLE);
            }
        }.start();
    }
}
