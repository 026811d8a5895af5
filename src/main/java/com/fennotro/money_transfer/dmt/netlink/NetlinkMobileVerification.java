/*
 * Takes a ten-digit sender mobile number typed on an in-app keyboard and asks the server to verify
 * it. The keyboard's submit reaches onComplete, which validates the number before
 * requestVerification sends it, and the reply arrives in onResult. On status "1" the sender's
 * name, number, id and limits go to NetlinkBeneficiaries and this screen finishes. On status "2"
 * sender registration opens, and when it returns RESULT_OK the same number is verified again.
 */
package com.fennotro.money_transfer.dmt.netlink;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.AppUtils;
import app.core.ResultCodes;
import app.core.SimpleListener;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.shreerecharge.R;
import com.fennotro.views.InAppKeyboard;

import java.util.HashMap;

import org.json.JSONObject;
import app.core.ApiUrls;
import app.util.InputUtils;

public class NetlinkMobileVerification extends AppCompatActivity implements SimpleListener, ApiResponseListener {

    public TextInputEditText mobileInput;
    public InAppKeyboard keyboard;

    /**
     * Checks run in order: empty input first, then a length other than 10 or a failed
     * isValidMobile check. Each failure shows its own message and stops, so only input that passes
     * both checks is sent.
     */
    @Override
    public void onComplete() {
        Boolean isValid;
        if (InputUtils.textEquals(mobileInput, "")) {
            isValid = false;
            Integer messageType = ResultCodes.ERROR;
            AppUtils.showMessage(this, getResources().getString(R.string.please_enter_mobile_number));
        } else if (InputUtils.getTextLength(mobileInput) != 10 || !InputUtils.isValidMobile(mobileInput)) {
            isValid = false;
            Integer messageType = ResultCodes.ERROR;
            AppUtils.showMessage(this, getResources().getString(R.string.please_enter_valid_mobile_number));
        } else {
            isValid = true;
        }

        if (isValid) {
            requestVerification();
        }
    }

    /**
     * Reads the number straight from the field, so a retry after registration sends whatever the
     * field still holds.
     */
    public final void requestVerification() {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile_number", AppUtils.encode(mobileInput.getText().toString().trim()));

        ApiCall verifyApiCall = new ApiCall(NetlinkMobileVerification.this, NetlinkMobileVerification.this, ApiUrls.VERIFY_SENDER, params, this, true);
        verifyApiCall.send();
    }

    @Override
    public void onResult(String result, boolean isError) {
        // Replies flagged as errors are ignored.
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");

                // These five extras are exactly the ones NetlinkBeneficiaries requires before it
                // shows limits or fetches beneficiaries. finish removes this screen, so Back from
                // the list does not come back here.
                if (status.equals("1")) {
                    String name = jsonObject.getString("name");
                    String mobile = jsonObject.getString("mobile");
                    String senderId = jsonObject.getString("senderID");
                    String remainingLimit = jsonObject.getString("remainingLimit");
                    String consumed = jsonObject.getString("consumed");

                    Intent intent = new Intent(NetlinkMobileVerification.this, NetlinkBeneficiaries.class);
                    intent.putExtra("name", name);
                    intent.putExtra("mobile", mobile);
                    intent.putExtra("sender_id", senderId);
                    intent.putExtra("remaining_limit", remainingLimit);
                    intent.putExtra("consumed", consumed);
                    startActivity(intent);
                    finish();
                } else if (status.equals("2")) { // Sender not registered
                    Integer messageType = ResultCodes.ERROR;
                    AppUtils.showMessage(this, message);
                    Intent intent = new Intent(NetlinkMobileVerification.this, NetlinkSenderRegistration.class);
                    intent.putExtra("MobileNumber", mobileInput.getText().toString().trim());
                    startActivityForResult(intent, 1234);
                } else {
                    Integer messageType = ResultCodes.ERROR;
                    AppUtils.showMessage(NetlinkMobileVerification.this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showMessage(NetlinkMobileVerification.this, e.toString());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1234 && resultCode == RESULT_OK) {
            requestVerification();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_netlink_mobile_verification);

        mobileInput = findViewById(R.id.txtMobileNumber);
        keyboard = (InAppKeyboard) findViewById(R.id.keyboard);

        // The raw text input type, the touch handler that hides the system soft keyboard, and the
        // input connection set below together route typing through InAppKeyboard. Returning false
        // from onTouch leaves the event unconsumed, so the field still takes focus and places the
        // cursor.
        mobileInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
        mobileInput.setTextIsSelectable(true);
        mobileInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mobileInput.getWindowToken(), 0);
                return false;
            }
        });

        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so the error also appears on partial input until the text
                // passes isValidMobile.
                if (!InputUtils.isValidMobile(mobileInput)) {
                    mobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileInput.requestFocus();
                }
            }
        });

        // The keyboard writes through this field's InputConnection, and this activity is its
        // submit listener, whose callback is onComplete.
        InputConnection ic = mobileInput.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(ic);
        keyboard.setSubmitListener(this);
    }
}
