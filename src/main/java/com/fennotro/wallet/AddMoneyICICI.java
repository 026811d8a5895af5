/*
 * onCreate asks for the minimum fund amount, and its reply in onResult fills minimumAmount and the
 * instruction text. The pay button checks the typed amount against that minimum and asks
 * PaymentModesRequest for a payment link. onResponse opens the link through a chooser, and
 * onActivityResult reads the status the UPI app returns. minimumAmount is state shared between the
 * reply and the click; until the reply arrives it is empty, and the click then treats the minimum
 * as 0.
 */
package com.fennotro.wallet;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.core.ResponseListener;
import app.core.ViewUtils;
import app.requests.PaymentModesRequest;

import com.fennotro.shreerecharge.R;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Adds money through the bank's UPI collection ("UPI 1"): the amount (at least the fund request
 * minimum) is sent for a upi:// payment link, which opens in a UPI app chosen by the user. The
 * screen closes once the UPI app reports the payment as successful or submitted; the server
 * credits the wallet when the bank confirms it.
 */
public class AddMoneyICICI extends AppCompatActivity implements ApiResponseListener, ResponseListener {

    public EditText amountInput;
    public Button payButton;
    public TextView minimumText;
    /**
     * Normalized minimum from the server, empty until onResult has parsed it.
     */
    public String minimumAmount = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_icici);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        amountInput = findViewById(R.id.txtAmount);
        payButton = findViewById(R.id.btnPayAmount);
        minimumText = findViewById(R.id.text1);

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPayAmountClick(view);
            }
        });
        ViewUtils.applyClickEffect(payButton);

        // The reply carries the minimum amount (fund_request_lock).
        new ApiCall(this, this, ApiUrls.FUND_REQUEST_LOCK, new HashMap<>(), this, true).send();
    }

    public void onPayAmountClick(View view) {
        String amount = amountInput.getText().toString().trim();
        // An unparseable value stays 0.0, so an empty or non-numeric amount fails the first check,
        // and an empty minimum lets any positive amount through.
        Double typedAmount = 0.0, minimum = 0.0;
        try {
            typedAmount = Double.parseDouble(amount);
        } catch (Exception ignored) {
        }
        try {
            minimum = Double.parseDouble(minimumAmount);
        } catch (Exception ignored) {
        }
        if (typedAmount.compareTo(0.0) <= 0) {
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if (typedAmount.compareTo(minimum) < 0) {
            amountInput.setError(getResources().getString(R.string.inst_1, minimumAmount));
            amountInput.requestFocus();
        } else {
            // The trimmed text is sent as typed, not the parsed number; the link or error comes
            // back in onResponse.
            new PaymentModesRequest(this, this, amount, "1", this).send();
        }
    }

    @Override
    public void onResult(String result, boolean isError) {
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // "100.00" becomes 1E+2 after stripTrailingZeros and "100" after toPlainString. On
                // any failure minimumAmount keeps its previous value.
                minimumAmount = new BigDecimal(jsonObject.getString("fund_request_lock")).stripTrailingZeros().toPlainString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even after a failed parse, so the instruction can show an empty minimum.
            minimumText.setText(getResources().getString(R.string.inst_1, minimumAmount));
        }
    }

    /**
     * Opens the payment link in a UPI app, or shows the server's message when none was made.
     */
    @Override
    public void onResponse(Boolean status, String data) {
        if (status) {
            // On success data is the payment link itself.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
            Intent chooser = Intent.createChooser(intent, getResources().getString(R.string.pay_with));
            if (chooser.resolveActivity(getPackageManager()) != null) {
                // Request code 4567 ties the answer to this launch; onActivityResult ignores any
                // other code.
                startActivityForResult(chooser, 4567);
            } else {
                AppUtils.showMessage(this, getResources().getString(R.string.no_upi_app_found));
            }
        } else {
            // On failure data holds the server's message.
            AppUtils.showMessage(this, data);
        }
    }

    /**
     * The UPI app answers with "response" text such as "Status=SUCCESS&txnId=...".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 4567 with a "response" extra is read; a return without that text is ignored
        // silently, whatever resultCode says.
        if (requestCode == 4567 && data != null && data.getStringExtra("response") != null) {
            String status = "";
            // "txnId=AB1&Status=SUCCESS&ApprovalRefNo=9" splits into three pairs, and the Status
            // key, matched regardless of case, gives "success". A pair without "=" is skipped, and
            // a repeated Status takes the last value.
            for (String pair : data.getStringExtra("response").split("&")) {
                String[] parts = pair.split("=");
                if (parts.length >= 2 && parts[0].equalsIgnoreCase("Status")) {
                    status = parts[1].toLowerCase();
                }
            }
            // Success or submitted shows the pending message and closes the screen; any other
            // status, including none found, shows the failure message and keeps the form.
            if (status.equals("success") || status.equals("submitted")) {
                AppUtils.showMessage(this, getResources().getString(R.string.txn_pending));
                finish();
            } else {
                AppUtils.showMessage(this, getResources().getString(R.string.txn_failed));
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like Back.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
