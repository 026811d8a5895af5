package com.fennotro.payment_gateway.paytm;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.core.ViewUtils;

import com.fennotro.shreerecharge.R;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Adds money to the wallet through Paytm. The entered amount is sent to PAYTM_INITIATE_TRANSACTION;
 * a reply with status "1" carries the order that Paytm's checkout would take. Paytm's checkout is
 * not part of this app, so the payment then ends unpaid and the screen says it was cancelled. Any
 * other reply shows the server's message.
 */
public class AddMoneyPaytm extends AppCompatActivity implements ApiResponseListener {

    public EditText amountInput;
    public Button proceedButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_paytm);
        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        amountInput = findViewById(R.id.txtAmount);
        proceedButton = findViewById(R.id.btnProceed);

        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onProceedClick();
            }
        });
        ViewUtils.applyClickEffect(proceedButton);
    }

    /**
     * Empty, non-numeric and non-positive amounts are rejected on the field.
     */
    public final void onProceedClick() {
        double amount;
        try {
            amount = Double.parseDouble(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = 0;
        }

        if (amount <= 0) {
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("amount", AppUtils.encode(amountInput.getText().toString().trim()));
            new ApiCall(this, this, ApiUrls.PAYTM_INITIATE_TRANSACTION, params, this, true).send();
        }
    }

    @Override
    public final void onResult(String result, boolean error) {
        if (!error) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getString("status").equals("1")) {
                    AppUtils.showMessage(this, getResources().getString(R.string.payment_cancelled));
                } else {
                    AppUtils.showMessage(this, jsonObject.getString("message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
