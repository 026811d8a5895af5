/*
 * Requests a PIN reset from the server, with an empty parameter map, when Continue is tapped. The
 * screen closes once the reply says the SMS was sent. A not-sent reply shows a message and keeps
 * the screen open, while errors and other replies are ignored.
 */
package com.fennotro;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ResponseCode;

import com.fennotro.shreerecharge.R;

import java.util.HashMap;
import app.core.ApiUrls;
import app.core.AppUtils;

public class ForgotPIN extends AppCompatActivity implements ApiResponseListener {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_p_i_n);
        Button btnContinue = (Button) findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> params = new HashMap<String, String>();
                new ApiCall(ForgotPIN.this, ForgotPIN.this, ApiUrls.FORGOT_PIN, params, ForgotPIN.this, true).send();
            }
        });
    }

    @Override
    public final void onResult(String result, boolean isError) {
        if (!isError) {
            // Leaving goes through onBackPressed, so it behaves as if the user pressed back.
            if (result.equals(ResponseCode.SMS_SENT.toString())) {
                onBackPressed();
            } else if (result.equals(ResponseCode.SMS_NOT_SENT.toString())) {
                AppUtils.showMessage(ForgotPIN.this, getResources().getString(R.string.failed_to_send_sms));
            }
        }
    }
}
