/*
 * Verifies a customer's mobile number with a six-digit code and, on success, opens the
 * beneficiaries screen with the customer's limits and saved beneficiaries. An in-app keyboard
 * fills the code field. A complete code or the keyboard's submit calls verifyOtp, which posts the
 * code with the transaction id and mobile number from the starting intent. A countdown hides the
 * resend link until it expires, and a successful resend swaps in a new transaction id and restarts
 * it. onResult reads each reply according to currentAction, which is set just before each request.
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

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.AppUtils;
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
import app.core.ApiUrls;
import app.util.InputUtils;

public class GPVerificationCode extends AppCompatActivity implements ApiResponseListener, SimpleListener {

    public OtpView otpView;
    public InAppKeyboard keyboard;
    public TextView messageView, resendCodeView, counterView;
    public LinearLayout resendLayout;
    /**
     * Resend countdown length; at one tick per second it counts down from 60.
     */
    public Long timeoutMillis = 60000L;
    public String mobileNumber, transactionId;
    /**
     * The last request sent; onResult uses it to choose how to parse the reply, so it is set
     * before each ApiCall.
     */
    public Integer currentAction = 0, verifyAction = 1, resendAction = 2;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g_p_verification_code);

        otpView = findViewById(R.id.otp_view);
        keyboard = findViewById(R.id.keyboard);
        messageView = findViewById(R.id.tvMessage);
        resendCodeView = findViewById(R.id.tvResendCode);
        counterView = findViewById(R.id.tvCounter);
        resendLayout = findViewById(R.id.resend_layout);

        // Each touch binds the keyboard to the code field again; returning false lets the field
        // still handle the touch itself.
        otpView.setOnTouchListener((v, event) -> {
            InputConnection ic = otpView.onCreateInputConnection(new EditorInfo());
            keyboard.setInputConnection(ic);
            keyboard.setSubmitListener(this);
            return false;
        });

        // Bound once here too, so keys work before the field is first touched.
        InputConnection ic = otpView.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(ic);
        keyboard.setSubmitListener(this);

        Intent intent = getIntent();

        // Both extras are needed; without them the mobile number and transaction id stay null and
        // the message keeps its layout text.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("TransactionID")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            transactionId = intent.getStringExtra("TransactionID");

            messageView.setText(getResources().getString(R.string.verification_code_msg) + " " + mobileNumber);
        }

        // Called by the code field when the code is complete; it runs the same check as the
        // keyboard's submit.
        otpView.setOtpCompletionListener(otp -> verifyOtp());

        startResendTimer();
    }

    @Override
    public final void onComplete() {
        verifyOtp();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its callbacks no longer update views of a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    public enum TimerStatus {
        STARTED,
        STOPPED,
    }

    private TimerStatus timerStatus = TimerStatus.STOPPED;
    private CountDownTimer countDownTimer;

    public final void startResendTimer() {
        resendCodeView.setVisibility(View.GONE);
        timerStatus = TimerStatus.STARTED;
        resendLayout.setVisibility(View.VISIBLE);
        counterView.setText("60");

        // Integer division floors the remaining time, so 45800 ms left shows 45.
        countDownTimer = new CountDownTimer(timeoutMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                counterView.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // On expiry the counter resets to 60 and the resend link replaces the countdown.
                counterView.setText(String.valueOf(timeoutMillis / 1000));
                timerStatus = TimerStatus.STOPPED;
                resendLayout.setVisibility(View.GONE);
                resendCodeView.setVisibility(View.VISIBLE);
            }
        };
        countDownTimer.start();
    }

    public final void verifyOtp() {
        Boolean isValid = true;

        // Requires exactly six characters as counted by InputUtils.getTextLength; an empty or
        // short entry such as 123 gets a message and no request.
        if (otpView.getText().toString().trim().equals("") || InputUtils.getTextLength(otpView) != 6) {
            isValid = false;
            AppUtils.showMessage(this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        }

        if (isValid) {
            currentAction = verifyAction;
            HashMap<String, String> params = new HashMap<>();
            params.put("trans_id", AppUtils.encode(transactionId));
            params.put("otp", AppUtils.encode(otpView.getText().toString().trim()));
            params.put("mobile_number", AppUtils.encode(mobileNumber));
            new ApiCall(this, this, ApiUrls.VERIFY_OTP, params, this, true).send();
        }
    }

    /**
     * Posts only the mobile number and current transaction id; on success onResult stores the new
     * id and restarts the countdown.
     */
    public void onResendCodeClick(View view) {
        currentAction = resendAction;
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile_number", AppUtils.encode(mobileNumber));
        params.put("trans_id", AppUtils.encode(transactionId));
        new ApiCall(this, this, ApiUrls.RESEND_OTP, params, this, true).send();
    }

    @Override
    public final void onResult(String result, boolean error) {
        // An error result is ignored; any parse failure, including a missing key, is printed and
        // swallowed with the screen unchanged.
        if (!error) {
            try {
                if (currentAction.compareTo(verifyAction) == 0) {
                    JSONObject object = new JSONObject(result);
                    String status = object.getString("status"), message = object.getString("message");
                    // The server message is shown for both success and failure, before the status
                    // is checked.
                    AppUtils.showMessage(this, message);

                    if (status.equals(ResponseCode.SUCCESS.toString())) {
                        String userName = object.getString("user_name");
                        String remainingLimit = object.getString("remaining_limit");
                        String totalLimit = object.getString("total_limit");
                        String consumeLimit = object.getString("consume_limit");
                        // Every entry must carry all fourteen keys read below; one missing key
                        // throws, so no list is built and the screen does not move on.
                        ArrayList<GPBeneficiary> beneficiaryList = new ArrayList<>();
                        JSONArray jsonArray = object.getJSONArray("beneficiary");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject beneficiaryObject = jsonArray.getJSONObject(i);
                            String beneficiaryId = beneficiaryObject.getString("beneficiary_id");
                            String beneficiaryName = beneficiaryObject.getString("beneficiary_name");
                            String accountNo = beneficiaryObject.getString("beneficiary_account_no");
                            String type = beneficiaryObject.getString("beneficiary_type");
                            String ifscCode = beneficiaryObject.getString("beneficiary_ifsc_code");
                            String bankName = beneficiaryObject.getString("beneficiary_bank_name");
                            String bankCode = beneficiaryObject.getString("beneficiary_bank_code");
                            String isActive = beneficiaryObject.getString("is_active");
                            String isVerified = beneficiaryObject.getString("is_verified");
                            String verifiedOn = beneficiaryObject.getString("verified_on");
                            String verificationAvailable = beneficiaryObject.getString("verification_available");
                            String deleteAvailable = beneficiaryObject.getString("delete_available");
                            String disabledAvailable = beneficiaryObject.getString("disabled_available");
                            String enableAvailable = beneficiaryObject.getString("enable_available");

                            // The constructor takes type before account number, unlike the read
                            // order above; all values stay strings.
                            beneficiaryList.add(new GPBeneficiary(beneficiaryId, beneficiaryName, type, accountNo, bankName, bankCode, ifscCode, isActive, isVerified, verifiedOn, verificationAvailable, deleteAvailable, disabledAvailable, enableAvailable));
                        }

                        // Opens the beneficiaries screen with the limits and list, then finishes
                        // so back does not return to the code screen.
                        Intent intent = new Intent(this, GPBeneficiaries.class);
                        intent.putExtra("MobileNumber", mobileNumber);
                        intent.putExtra("user_name", userName);
                        intent.putExtra("remaining_limit", remainingLimit);
                        intent.putExtra("total_limit", totalLimit);
                        intent.putExtra("consume_limit", consumeLimit);
                        intent.putExtra("BeneficiaryList", beneficiaryList);
                        startActivity(intent);
                        finish();

                    } else if (status.equals(ResponseCode.FAILURE.toString())) {
                        // On failure the field is cleared for a fresh attempt; the message was
                        // already shown above.
                        otpView.setText("");
                    }

                } else if (currentAction.compareTo(resendAction) == 0) {

                    JSONObject object = new JSONObject(result);
                    String status = object.getString("status"), message = object.getString("message");

                    if (status.equals(ResponseCode.RESEND_SUCCESS.toString())) {
                        // The new id replaces the old one for the next verify or resend.
                        transactionId = object.getString("trans_id");
                        String remarks = object.getString("remarks");
                        AppUtils.showMessage(this, remarks);
                        startResendTimer();
                    } else if (status.equals(ResponseCode.RESEND_FAILURE.toString())) {
                        AppUtils.showMessage(this, message);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
