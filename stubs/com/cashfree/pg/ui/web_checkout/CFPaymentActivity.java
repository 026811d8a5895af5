// Stand-in for the Cashfree SDK's checkout screen. It takes no payment: it returns at once with
// the SDK's result extras saying the payment was cancelled (txStatus CANCELLED, txMsg, orderId,
// orderAmount).
package com.cashfree.pg.ui.web_checkout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;

public class CFPaymentActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        HashMap<String, String> params = (HashMap<String, String>) getIntent().getSerializableExtra("params");
        if (params != null) {
            data.putExtra("orderId", params.get("orderId"));
            data.putExtra("orderAmount", params.get("orderAmount"));
        }
        data.putExtra("txStatus", "CANCELLED");
        data.putExtra("txMsg", "Payment cancelled by user");
        setResult(Activity.RESULT_CANCELED, data);
        finish();
    }
}
