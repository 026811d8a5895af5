/*
 * Collects a mobile number, validates it and asks the server to send an OTP to it. onSendClick
 * checks the input and sends the request. onResult opens VerifyOTP with the number when the server
 * reports the code was sent, or shows a message when no account exists. A text watcher flags
 * invalid numbers on every edit.
 */
package com.fennotro;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ResponseCode;
import app.core.ViewUtils;


import com.fennotro.shreerecharge.R;

import java.util.HashMap;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.InputUtils;

public class VerifyMobile extends AppCompatActivity implements ApiResponseListener {

    public EditText mobileInput;
    public Button sendButton;

    /**
     * Starts at 0, so onResult ignores any reply until onSendClick has set REQUEST_SEND.
     */
    public Integer requestState = 0;
    public final Integer REQUEST_SEND = 2;

    public void onSendClick(View view) {
        Boolean valid;
        if(InputUtils.textEquals(mobileInput, "")) {
            valid = false;
            mobileInput.setError(getResources().getString(R.string.please_enter_mobile_number));
            mobileInput.requestFocus();
        } else if(InputUtils.getTextLength(mobileInput) != 10 || !InputUtils.isValidMobile(mobileInput)) {
            valid = false;
            mobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            mobileInput.requestFocus();
        } else
            valid = true;

        if(valid) {
            HashMap<String, String> params = new HashMap<>();
            InputUtils.putText(mobileInput, params, "mobile");

            // The state is set before sending because onResult reads it to decide whether to
            // handle the reply.
            requestState = REQUEST_SEND;
            ApiCall apiCall = new ApiCall(this, this, ApiUrls.SEND_OTP, params,
                    this, true);
            apiCall.send();
        }
    }

    @Override
    public void onResult(String response, boolean error) {
        if(!error) {
            if(requestState.compareTo(REQUEST_SEND) == 0) {
                // Replies are matched against the string form of the ResponseCode values; any
                // other reply does nothing.
                if(response.equals(ResponseCode.NO_ACCOUNT.toString())) {
                    AppUtils.showMessage(this, getResources().getString(R.string.no_account_registered_with_this_mobile_number));
                } else if(response.equals(ResponseCode.OTP_SENT.toString())) {
                    Intent intent = new Intent(this, VerifyOTP.class);
                    // Passes the trimmed number, and finish() removes this screen from the back
                    // stack so Back does not return to it.
                    intent.putExtra("MobileNumber", mobileInput.getText().toString().trim());
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_mobile);

        mobileInput = findViewById(R.id.txtMobileNumber);
        sendButton = findViewById(R.id.btnSend);

        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after each edit, so errors show while typing and not only on send.
                if(!InputUtils.isValidMobile(mobileInput)) {
                    mobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileInput.requestFocus();
                }
            }
        });
        ViewUtils.applyClickEffect(sendButton);
    }
}
