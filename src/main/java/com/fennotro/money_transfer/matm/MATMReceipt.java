/*
 * Builds the micro-ATM receipt entirely from the opening intent. onCreate binds the views, then
 * maps each extra to a row through DMTReceipt.extra, which returns an empty string for a missing
 * key. Only the status extra is read as a boolean; every other value is shown as text. Done and
 * the up arrow both finish the screen without setting a result.
 */
package com.fennotro.money_transfer.matm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.InputUtils;

import com.fennotro.money_transfer.dmt.DMTReceipt;
import com.fennotro.shreerecharge.R;

import java.util.Date;

/**
 * Receipt of a micro-ATM transaction, opened by the micro-ATM screen after the device's result and
 * by the transaction history for a past one. "SERVICE" is "BE" (balance enquiry) or "CW" (cash
 * withdrawal); the amount row is hidden for a balance enquiry and the balance row shows only when
 * "BalAmount" was sent. Without "TransDate" the receipt is dated now.
 */
public class MATMReceipt extends AppCompatActivity {

    public TextView serviceView, statusView, messageView, amountView, balanceView, rrnView, txnIdView, txnTypeView,
            cardNumberView, cardTypeView, terminalIdView, bankView, dateView;
    public LinearLayout amountLayout, balanceLayout;
    public Button doneButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matmreceipt);
        getSupportActionBar().setTitle(R.string.receipt);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        serviceView = findViewById(R.id.tvService);
        statusView = findViewById(R.id.tvStatus);
        messageView = findViewById(R.id.tvMessage);
        amountView = findViewById(R.id.tvAmount);
        balanceView = findViewById(R.id.tvBalance);
        rrnView = findViewById(R.id.tvRRN);
        txnIdView = findViewById(R.id.tvTransactionID);
        txnTypeView = findViewById(R.id.tvTransactionType);
        cardNumberView = findViewById(R.id.tvCardNumber);
        cardTypeView = findViewById(R.id.tvCardType);
        terminalIdView = findViewById(R.id.tvTerminalID);
        bankView = findViewById(R.id.tvBank);
        dateView = findViewById(R.id.tvDate);
        amountLayout = findViewById(R.id.amount_layout);
        balanceLayout = findViewById(R.id.balance_layout);
        doneButton = findViewById(R.id.btnDone);

        Intent intent = getIntent();
        // Keys here mix cases ("SERVICE", "status", "message", "TransAmount") and must match the
        // sender exactly. A wrong case just shows an empty row.
        String service = DMTReceipt.extra(intent, "SERVICE");
        // A SERVICE other than "BE" or "CW", or none at all, leaves the service text and the
        // amount row as the layout defines them.
        if (service.equals("BE")) {
            serviceView.setText(R.string.balance_enquiry);
            amountLayout.setVisibility(View.GONE);
        } else if (service.equals("CW")) {
            serviceView.setText(R.string.cash_withdrawal);
            amountLayout.setVisibility(View.VISIBLE);
        }

        // This is read as a boolean under lowercase "status", so a status that is missing or was
        // put as a string counts as failed.
        boolean success = intent.getBooleanExtra("status", false);
        statusView.setText(success ? R.string.success : R.string.failed);
        statusView.setTextColor(getResources().getColor(success ? R.color.green : android.R.color.holo_red_dark));

        messageView.setText(DMTReceipt.extra(intent, "message"));
        // The rupee sign is added even when TransAmount is missing, which leaves just the sign and
        // a space.
        amountView.setText(getResources().getString(R.string.rupee) + " " + DMTReceipt.extra(intent, "TransAmount"));
        // Visibility depends only on hasExtra, so a BalAmount sent as empty text still shows the
        // row with only the rupee sign.
        if (intent.hasExtra("BalAmount")) {
            balanceLayout.setVisibility(View.VISIBLE);
            balanceView.setText(getResources().getString(R.string.rupee) + " " + DMTReceipt.extra(intent, "BalAmount"));
        } else {
            balanceLayout.setVisibility(View.GONE);
        }
        rrnView.setText(DMTReceipt.extra(intent, "BankRrn"));
        txnIdView.setText(DMTReceipt.extra(intent, "TxnId"));
        txnTypeView.setText(DMTReceipt.extra(intent, "TransType"));
        cardNumberView.setText(DMTReceipt.extra(intent, "CardNumber"));
        cardTypeView.setText(DMTReceipt.extra(intent, "CardType"));
        terminalIdView.setText(DMTReceipt.extra(intent, "TerminalId"));
        bankView.setText(DMTReceipt.extra(intent, "BankName"));
        if (intent.hasExtra("TransDate")) {
            dateView.setText(DMTReceipt.extra(intent, "TransDate"));
        } else {
            // The pattern uses hh with aa, a 12-hour clock with an AM/PM marker, so afternoon
            // times are not shown as 13 to 23.
            dateView.setText(InputUtils.formatDate("dd/MM/yyyy hh:mm:ss aa", new Date()));
        }

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
