/*
 * Collects a six-digit code through an in-app keyboard and checks it with the server for the
 * mobile number passed in. Touches on the OTP view are consumed by TouchBlocker, and the in-app
 * keyboard writes into the view through an InputConnection taken from it. Either a completed OTP
 * or the keyboard's submit calls verifyOtp, which sends the code, and a status of "1" in onResult
 * returns RESULT_OK to the caller and closes the screen.
 */
package com.fennotro.money_transfer.dmt.netlink;

import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.SimpleListener;

import com.mukesh.OtpView;
import com.fennotro.shreerecharge.R;
import com.fennotro.views.InAppKeyboard;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import app.core.ApiUrls;
import app.core.AppConstants;
import app.core.ResultCodes;
import app.core.AppUtils;
import app.util.InputUtils;

public class NetlinkVerifyOTP extends AppCompatActivity implements SimpleListener, ApiResponseListener {

    public OtpView otpInput;
    public InAppKeyboard keyboard;
    public TextView messageText;
    public static final int ZERO_INDEX = 0;

    public Integer requestType = 0, verifyRequestType = 1;

    public String mobileNumber;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_netlink_verify_otp);

        otpInput = findViewById(R.id.otp_view);
        keyboard = findViewById(R.id.keyboard);
        messageText = findViewById(R.id.tvMessage);

        // Taps are swallowed before they reach the OTP view, so input comes only through the
        // in-app keyboard.
        otpInput.setOnTouchListener(new TouchBlocker());

        // The OTP is typed through the in-app keyboard
        InputConnection ic = otpInput.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(ic);
        // The keyboard's submit arrives through onComplete, which runs the same check as a
        // completed OTP.
        keyboard.setSubmitListener(this);

        Intent intent = getIntent();
        // Without the extra, mobileNumber stays null, and the message line keeps whatever text the
        // layout gives it.
        if (intent.hasExtra("MobileNumber")) {
            mobileNumber = intent.getStringExtra("MobileNumber");

            String messageBody = getResources().getString(R.string.verification_code_msg) + " " + mobileNumber;
            messageText.setText(messageBody);
        }

        otpInput.setOtpCompletionListener(otp -> {
            verifyOtp();
        });
    }

    @Override
    public final void onComplete() {
        verifyOtp();
    }

    /**
     * Only a code of exactly six characters is sent; the empty check is already covered by the
     * length test, so "" and "12345" both show the invalid-OTP message and refocus the view.
     */
    public final void verifyOtp() {
        Boolean cancel = true;

        if (otpInput.getText().toString().trim().equals("") || InputUtils.getTextLength(otpInput) != 6) {
            cancel = false;
            Integer messageType = ResultCodes.ERROR;
            AppUtils.showMessage(NetlinkVerifyOTP.this, getResources().getString(R.string.please_enter_valid_otp));
            otpInput.requestFocus();
        }

        if (cancel) {
            // Set before sending so onResult knows the reply is a verification.
            requestType = verifyRequestType;
            HashMap<String, String> user = new HashMap<>();
            user.put("mobile_number", AppUtils.encode(mobileNumber));
            user.put("otp", AppUtils.encode(otpInput.getText().toString().trim()));
            ApiCall apiCall = new ApiCall(NetlinkVerifyOTP.this, this, ApiUrls.NETLINK_VERIFY_OTP, user, NetlinkVerifyOTP.this, Boolean.TRUE);
            apiCall.send();
        }
    }

    @Override
    public final void onResult(String resultPayload, boolean noNetworkDetected) {
        if (!noNetworkDetected) {
            if (requestType.compareTo(verifyRequestType) == 0) {
                try {
                    JSONObject json = new JSONObject(resultPayload);

                    String status = json.getString("status");
                    String message = json.getString("message");

                    if (status.equals("1")) {
                        Integer messageType = ResultCodes.SUCCESS;
                        AppUtils.showMessage(NetlinkVerifyOTP.this, message);

                        // The intent names NetlinkSenderRegistration and carries no extras; that
                        // screen's onActivityResult checks only the request code and RESULT_OK.
                        setResult(RESULT_OK, new Intent(NetlinkVerifyOTP.this, NetlinkSenderRegistration.class));
                        finish();
                    } else {
                        Integer messageType = ResultCodes.ERROR;
                        AppUtils.showMessage(NetlinkVerifyOTP.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
