/*
 * Shows a money transfer receipt built only from the starting intent's extras. onCreate binds
 * fifteen text views and copies one extra into each through the static extra helper, which the
 * micro-ATM receipt also calls. Nothing is fetched or saved. The Done button and the up arrow both
 * just finish the screen.
 */
package com.fennotro.money_transfer.dmt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.shreerecharge.R;

/**
 * Receipt of a money transfer. Every DMT provider's transfer screen opens it with the same extras
 * (beneficiary, account, bank, IFSC, mode, amounts, reference numbers, message and status), and
 * the transaction history opens it for a past transfer. An extra that was not sent shows empty.
 */
public class DMTReceipt extends AppCompatActivity {

    public TextView statusView, messageView, beneficiaryCodeView, beneficiaryNameView, accountNumberView, bankView,
            ifscView, modeView, amountView, successAmountView, failedAmountView, ccfView, referenceNumberView,
            requestIdView, dateView;
    public Button doneButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dmtreceipt);
        getSupportActionBar().setTitle(R.string.receipt);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        statusView = findViewById(R.id.tvStatus);
        messageView = findViewById(R.id.tvMessage);
        beneficiaryCodeView = findViewById(R.id.tvBeneficiaryCode);
        beneficiaryNameView = findViewById(R.id.tvBeneficiaryName);
        accountNumberView = findViewById(R.id.tvAccountNumber);
        bankView = findViewById(R.id.tvBank);
        ifscView = findViewById(R.id.tvIFSCCode);
        modeView = findViewById(R.id.tvMode);
        amountView = findViewById(R.id.tvAmount);
        successAmountView = findViewById(R.id.tvSuccessAmount);
        failedAmountView = findViewById(R.id.tvFailedAmount);
        ccfView = findViewById(R.id.tvCCF);
        referenceNumberView = findViewById(R.id.tvReferenceNumber);
        requestIdView = findViewById(R.id.tvRequestID);
        dateView = findViewById(R.id.tvDate);
        doneButton = findViewById(R.id.btnDone);

        // Keys are case-sensitive and must match what the opening screen put, for example
        // "IFSCode" rather than "IFSC". A mismatched key just shows an empty row.
        Intent intent = getIntent();
        statusView.setText(extra(intent, "Status"));
        messageView.setText(extra(intent, "Message"));
        beneficiaryCodeView.setText(extra(intent, "BeneficiaryCode"));
        beneficiaryNameView.setText(extra(intent, "BeneficiaryName"));
        accountNumberView.setText(extra(intent, "AccountNumber"));
        bankView.setText(extra(intent, "Bank"));
        ifscView.setText(extra(intent, "IFSCode"));
        modeView.setText(extra(intent, "Mode"));
        amountView.setText(extra(intent, "Amount"));
        successAmountView.setText(extra(intent, "SuccessAmount"));
        failedAmountView.setText(extra(intent, "FailedAmount"));
        ccfView.setText(extra(intent, "CCF"));
        referenceNumberView.setText(extra(intent, "ReferenceNumber"));
        requestIdView.setText(extra(intent, "RequestID"));
        dateView.setText(extra(intent, "TransactionDate"));

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The text of an extra whatever type the caller put it as, or "" when it is missing.
     */
    public static String extra(Intent intent, String key) {
        // Reads through Bundle.get, so an extra put as a String, int, double or any other type is
        // handled alike. getExtras is null when the intent carries no extras at all.
        if (intent.getExtras() == null || intent.getExtras().get(key) == null) {
            return "";
        }
        // String.valueOf gives the plain text of any type: an int 500 becomes "500" and a double
        // 500.0 becomes "500.0".
        return String.valueOf(intent.getExtras().get(key));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
