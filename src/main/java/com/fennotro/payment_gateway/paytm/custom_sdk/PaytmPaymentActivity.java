package com.fennotro.payment_gateway.paytm.custom_sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ViewUtils;

import com.fennotro.shreerecharge.R;

import net.one97.paytm.nativesdk.PaytmSDK;

/**
 * Pays a Paytm order the server has initiated (extras: amount, payment_mode, order_id, mid,
 * txnToken, callbackurl). Paying hands the order to the Paytm SDK; its response goes back to the
 * calling screen as the "Response" extra (JSON with STATUS and RESPMSG). Going back without paying
 * returns no data.
 */
public class PaytmPaymentActivity extends AppCompatActivity {

    public String amount = "", orderId = "", mid = "", txnToken = "", callbackUrl = "";
    public int paymentMode = 0;
    public TextView amountText, orderIdText;
    public Button payButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paytm_payment);

        Intent intent = getIntent();
        if (intent.hasExtra("amount")) {
            amount = intent.getStringExtra("amount");
        }
        paymentMode = intent.getIntExtra("payment_mode", 0);
        if (intent.hasExtra("order_id")) {
            orderId = intent.getStringExtra("order_id");
        }
        if (intent.hasExtra("mid")) {
            mid = intent.getStringExtra("mid");
        }
        if (intent.hasExtra("txnToken")) {
            txnToken = intent.getStringExtra("txnToken");
        }
        if (intent.hasExtra("callbackurl")) {
            callbackUrl = intent.getStringExtra("callbackurl");
        }

        amountText = findViewById(R.id.tvAmount);
        orderIdText = findViewById(R.id.tvOrderId);
        payButton = findViewById(R.id.btnPay);
        amountText.setText("₹ " + amount);
        orderIdText.setText(orderId);

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String response = PaytmSDK.startTransaction(mid, orderId, txnToken, amount);
                Intent data = new Intent();
                data.putExtra("Response", response);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
        ViewUtils.applyClickEffect(payButton);
    }
}
