/*
 * Lets the user type a six-character code on an in-app keyboard and verify it against the mobile
 * number and transaction id received as Intent extras. On a verified response it builds a list of
 * GPBeneficiary objects, returns it to the caller through setResult and finishes. A resend request
 * asks the server for a new code, replaces transactionId and restarts the countdown that keeps the
 * resend link hidden. Both requests report to the same onResult, so currentMode is set just before
 * each request and tells onResult which response format to parse.
 */
package com.fennotro.money_transfer.dmt.go_processing;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ResultCodes;
import app.core.ResponseCode;
import app.core.SimpleListener;

import com.mukesh.OtpView;
import com.fennotro.money_transfer.dmt.go_processing.data.GPBeneficiary;
import com.fennotro.shreerecharge.R;
import com.fennotro.views.InAppKeyboard;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.InputUtils;
import com.mukesh.OnOtpCompletionListener;
import app.ui.KeyboardSuppressTouchListener;


public class GPBeneficiaryVerificationCode extends AppCompatActivity implements SimpleListener, ApiResponseListener {

    /**
     * Holds the same value, 0, that the constructor gives currentMode before any request is sent.
     */
    public static final int DEFAULT_MODE;

    static {
        DEFAULT_MODE = 0;
    }

    /**
     * Sets the countdown length: 60000 ms gives 60 one-second ticks. counterText is first set to a
     * literal "60", which matches this value only while it stays 60000.
     */
    public Long resendDelayMillis = 60000L;

    /**
     * Holds the most recently started timer so onDestroy can cancel it.
     */
    private CountDownTimer resendTimer;

    public enum TimerStatus {
        STARTED,
        STOPPED
    }

    // Tells which request the next response belongs to
    public Integer currentMode;

    public OtpView otpView;
    public InAppKeyboard keyboard;
    public TextView messageView, resendText, counterText;
    public LinearLayout resendLayout;

    public String mobileNumber, transactionId;

    /**
     * currentMode starts at 0, which matches neither verifyMode (1) nor resendMode (2), so
     * onResult ignores any response that arrives before a request is sent. The two mode codes must
     * stay distinct because onResult tells the branches apart only by comparing against them.
     */
    public GPBeneficiaryVerificationCode() {
        TimerStatus timerStatus = TimerStatus.STOPPED;
        currentMode = 0;
        verifyMode = 1;
        resendMode = 2;
    }

    /**
     * Hides the resend link and shows the counter until the timer ends, so a new code cannot be
     * requested during the wait. Each call builds and starts a fresh CountDownTimer and stores it
     * in resendTimer.
     */
    public final void startResendTimer() {
        resendText.setVisibility(android.view.View.GONE);
        TimerStatus timerStatus = TimerStatus.STARTED;
        resendLayout.setVisibility(android.view.View.VISIBLE);
        counterText.setText("60");
        resendTimer = new CountDownTimer(resendDelayMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates the remaining time, so 45999 ms left shows as 45.
                Long ms = millisUntilFinished / 1000;
                counterText.setText(String.valueOf(ms));
            }

            @Override
            public void onFinish() {
                // Resets the counter text to the full delay, 60000 / 1000 = 60, and then swaps
                // visibility so the resend link is shown again.
                counterText.setText(String.valueOf(resendDelayMillis / 1000));
                TimerStatus timerStatus = TimerStatus.STOPPED;
                resendLayout.setVisibility(android.view.View.GONE);
                resendText.setVisibility(android.view.View.VISIBLE);
            }
        }.start();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g_p_beneficiary_verification_code);

        otpView = findViewById(R.id.otp_view);
        keyboard = findViewById(R.id.keyboard);
        messageView = findViewById(R.id.tvMessage);
        resendText = findViewById(R.id.tvResendCode);
        counterText = findViewById(R.id.tvCounter);
        resendLayout = findViewById(R.id.resend_layout);

        // The touch listener and the input connection together let the in-app keyboard write
        // straight into otpView. Its submit key calls onComplete, which runs verifyOtp.
        otpView.setOnTouchListener(new KeyboardSuppressTouchListener());
        InputConnection inputConnection = otpView.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(inputConnection);
        keyboard.setSubmitListener(this);

        Intent intent = getIntent();
        // Both extras must be present. If either one is missing, mobileNumber and transactionId
        // stay null, no message is shown, and the later requests pass null to AppUtils.encode.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("TransactionID")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            transactionId = intent.getStringExtra("TransactionID");
            String verificationCodeMessage = getResources().getString(R.string.verification_code_msg) + " " + mobileNumber;
            messageView.setText(verificationCodeMessage);
        }

        // Verifies as soon as OtpView reports the code as complete, so the user does not have to
        // press submit.
        otpView.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
                int mode = GPBeneficiaryVerificationCode.DEFAULT_MODE;
                verifyOtp();
            }
        });

        // Starts the countdown when the screen opens, so resending is blocked for the first delay
        // period.
        startResendTimer();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from updating the views of a destroyed activity.
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        super.onDestroy();
    }

    public Integer verifyMode;
    public Integer resendMode;

    /**
     * Rejects a blank code or one whose length is not exactly 6; for example "12345" shows the
     * invalid-code message and refocuses the field. Only a valid code sets currentMode and sends
     * the request.
     */
    public final void verifyOtp() {
        Boolean valid = true;

        if (otpView.getText().toString().trim().equals("") || InputUtils.getTextLength(otpView) != 6) {
            valid = false;
            Integer messageType = ResultCodes.ERROR;
            AppUtils.showMessage(this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        }

        if (valid) {
            // currentMode must be set before send so that onResult parses the reply as a
            // verification response.
            currentMode = verifyMode;
            HashMap<String, String> params = new HashMap<>();
            params.put("trans_id", AppUtils.encode(transactionId));
            params.put("otp", AppUtils.encode(otpView.getText().toString().trim()));
            params.put("mobile_number", AppUtils.encode(mobileNumber));
            new ApiCall(this, this, ApiUrls.VERIFY_OTP, params, this, Boolean.TRUE).send();
        }
    }

    public void onResendCodeClick(View v) {
        // Marks the next response as a resend reply. The request carries the current
        // transactionId, and a successful reply replaces it.
        currentMode = resendMode;
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile_number", AppUtils.encode(mobileNumber));
        params.put("trans_id", AppUtils.encode(transactionId));
        new ApiCall(this, this, ApiUrls.RESEND_OTP, params, this, Boolean.TRUE).send();
    }

    @Override
    public final void onComplete() {
        // Called by the in-app keyboard's submit key and runs the same checks as code completion.
        verifyOtp();
    }

    @Override
    public final void onResult(String result, boolean isError) {
        // Only a false isError is handled; with true, nothing happens.
        if (!isError) {
            // The Integer values are compared with compareTo, so only their numeric values matter.
            if (currentMode.compareTo(verifyMode) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String responseCode = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    Integer messageType = ResultCodes.INFO;
                    // The server message is shown for every verification status, before the status
                    // is checked.
                    AppUtils.showMessage(this, message);

                    // Every getString and getJSONArray call throws if its key is missing. The
                    // catch below then swallows the exception, so one absent field means no result
                    // is set and the screen stays open.
                    if (responseCode.equals(ResponseCode.OTP_VERIFIED.toString())) {
                        String userName = jsonObject.getString("user_name");
                        String remainingLimit = jsonObject.getString("remaining_limit");
                        String totalLimit = jsonObject.getString("total_limit");
                        String consumeLimit = jsonObject.getString("consume_limit");

                        ArrayList<GPBeneficiary> beneficiaryList = new ArrayList<>();

                        JSONArray array = jsonObject.getJSONArray("beneficiary");
                        // An empty "beneficiary" array still produces an empty list that is
                        // returned to the caller.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject beneficiaryObject = array.getJSONObject(i);

                            String beneficiaryId = beneficiaryObject.getString("beneficiary_id");
                            String beneficiaryName = beneficiaryObject.getString("beneficiary_name");
                            String accountNumber = beneficiaryObject.getString("beneficiary_account_no");
                            String accountType = beneficiaryObject.getString("beneficiary_type");
                            String ifscCode = beneficiaryObject.getString("beneficiary_ifsc_code");
                            String bankName = beneficiaryObject.getString("beneficiary_bank_name");
                            String bankCode = beneficiaryObject.getString("beneficiary_bank_code");
                            String active = beneficiaryObject.getString("is_active");
                            String isVerified = beneficiaryObject.getString("is_verified");
                            String verifiedOn = beneficiaryObject.getString("verified_on");
                            String verificationAvailable = beneficiaryObject.getString("verification_available");
                            String deleteAvailable = beneficiaryObject.getString("delete_available");
                            String disabledAvailable = beneficiaryObject.getString("disabled_available");
                            String enableAvailable = beneficiaryObject.getString("enable_available");

                            // The constructor takes accountType before accountNumber, the reverse
                            // of the order they are read above, so keep the argument order when
                            // editing.
                            GPBeneficiary beneficiary = new GPBeneficiary(beneficiaryId, beneficiaryName, accountType, accountNumber, bankName, bankCode, ifscCode, active, isVerified, verifiedOn, verificationAvailable, deleteAvailable, disabledAvailable, enableAvailable);
                            beneficiaryList.add(beneficiary);
                        }

                        Intent beneficiariesIntent = new Intent(this, GPBeneficiaries.class);
                        beneficiariesIntent.putExtra("user_name", userName);
                        beneficiariesIntent.putExtra("remaining_limit", remainingLimit);
                        beneficiariesIntent.putExtra("total_limit", totalLimit);
                        beneficiariesIntent.putExtra("consume_limit", consumeLimit);
                        // The list travels as a Serializable extra, because ArrayList implements
                        // Serializable.
                        beneficiariesIntent.putExtra("BeneficiaryList", beneficiaryList);

                        // setResult must come before finish so the caller receives the data and
                        // RESULT_OK.
                        setResult(RESULT_OK, beneficiariesIntent);

                        finish();
                    } else if (responseCode.equals(ResponseCode.INVALID_OTP.toString())) {
                        // Clears the field for another try. The screen stays open and the timer is
                        // not touched.
                        otpView.setText("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (currentMode.compareTo(resendMode) == 0) {
                try {
                    final JSONObject jsonObject = new JSONObject(result);
                    String responseCode = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    if (responseCode.equals(ResponseCode.OTP_RESENT.toString())) {
                        // Later verify and resend requests use this new transaction id.
                        transactionId = jsonObject.getString("trans_id");
                        String remarks = jsonObject.getString("remarks");
                        Integer messageType = ResultCodes.INFO;
                        AppUtils.showMessage(this, remarks);
                        // A successful resend blocks resending again for another full delay
                        // period.
                        startResendTimer();
                    } else if (responseCode.equals(ResponseCode.OTP_RESEND_FAILED.toString())) {
                        Integer messageType = ResultCodes.INFO;
                        AppUtils.showMessage(this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
