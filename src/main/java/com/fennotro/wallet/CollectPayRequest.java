package com.fennotro.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.core.ViewUtils;

import com.fennotro.shreerecharge.R;
import com.google.android.material.textfield.TextInputEditText;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Adds money through a UPI collect request: the retailer enters their own UPI id and the amount,
 * the server sends a collect request to that UPI id, and the retailer approves it in their UPI app.
 * The amount may come in as the "Amount" extra.
 */
public class CollectPayRequest extends AppCompatActivity implements ApiResponseListener {

    public TextInputEditText upiIdInput, amountInput;
    public Button sendRequestButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_pay_request);

        getSupportActionBar().setTitle(R.string.collect_pay_request);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        upiIdInput = findViewById(R.id.txtUPIID);
        amountInput = findViewById(R.id.txtAmount);
        sendRequestButton = findViewById(R.id.btnSendRequest);

        Intent intent = getIntent();
        if (intent.hasExtra("Amount")) {
            amountInput.setText(intent.getStringExtra("Amount"));
        }

        sendRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSendRequestClick(view);
            }
        });
        ViewUtils.applyClickEffect(sendRequestButton);
    }

    /**
     * A UPI id has the form name@bank; the amount must be more than zero.
     */
    public void onSendRequestClick(View view) {
        String upiId = upiIdInput.getText().toString().trim();
        String amount = amountInput.getText().toString().trim();
        Double amountValue = 0.0;
        try {
            amountValue = Double.parseDouble(amount);
        } catch (Exception ignored) {
        }

        if (!upiId.matches("[\\w.\\-]+@[\\w.\\-]+")) {
            upiIdInput.setError(getResources().getString(R.string.please_enter_valid_upi_id));
            upiIdInput.requestFocus();
        } else if (amountValue.compareTo(0.0) <= 0) {
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("vpa", AppUtils.encode(upiId));
            params.put("amount", AppUtils.encode(amount));
            new ApiCall(this, this, ApiUrls.COLLECT_PAY_REQUEST, params, this, true).send();
        }
    }

    /**
     * Status "1" means the request was sent: its message is shown and the screen closes. Any other
     * status shows the server's message and keeps the form.
     */
    @Override
    public void onResult(String result, boolean isError) {
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                AppUtils.showMessage(this, jsonObject.getString("message"));
                if (jsonObject.getString("status").equals("1")) {
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
