/*
 * Shows one stored micro-ATM transaction, passed in as a string map under the "Transaction" extra,
 * and can open the shared receipt screen for it. onCreate copies the map's fields into labels,
 * formats the status, amount and date, and keeps the raw status code. onReceiptClick then builds
 * the receipt intent from the text now on screen, not from the map, so it shows whatever
 * formatting onCreate applied. Without the extra, every label stays blank.
 */
package com.fennotro.money_transfer.matm.teldevik;


import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.core.ViewUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.fennotro.money_transfer.matm.MATMReceipt;
import com.fennotro.shreerecharge.R;


import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import androidx.core.content.ContextCompat;
import app.util.InputUtils;

public class MATMTransactionHistoryDetails extends AppCompatActivity {

    public TextView statusText, dateText, rrnText, operatorText, txnIdText, txnTypeText, amountText, descriptionText, bankText, cardNumberText, cardTypeText;
    public AppCompatButton receiptButton;
    /**
     * Raw status code from the map; "1" means success, both for the label colour and for the
     * receipt's status flag.
     */
    public String transactionStatus = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matmtransaction_history_details);
        getSupportActionBar().setTitle(R.string.transaction_history);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        statusText = findViewById(R.id.tvStatus);
        dateText = findViewById(R.id.tvTransactionDate);
        rrnText = findViewById(R.id.tvRRN);
        bankText = findViewById(R.id.tvBank);
        cardNumberText = findViewById(R.id.tvCardNumber);
        cardTypeText = findViewById(R.id.tvCardType);
        operatorText = findViewById(R.id.tvOperator);
        txnIdText = findViewById(R.id.tvTransactionID);
        txnTypeText = findViewById(R.id.tvTransactionType);
        amountText = findViewById(R.id.tvAmount);
        descriptionText = findViewById(R.id.tvDescription);
        receiptButton = findViewById(R.id.btnReceipt);

        Intent intent = getIntent();
        if (intent.hasExtra("Transaction")) {
            // The extra must be a serialized HashMap of strings; each field is read by its server
            // key name.
            HashMap<String, String> transaction = (HashMap<String, String>) intent.getSerializableExtra("Transaction");
            String rrn = transaction.get("rrn");
            String txnId = transaction.get("txn_id");
            String amount = transaction.get("amount");
            String bankName = transaction.get("bank_name");
            String cardNumber = transaction.get("card_number");
            transactionStatus = transaction.get("status");
            String description = transaction.get("description");
            String txnType = transaction.get("api_txn_type");
            String cardType = transaction.get("card_type");
            String date = transaction.get("created_at");
            String operator = transaction.get("operator_name");

            cardNumberText.setText(cardNumber);
            operatorText.setText(operator);
            txnIdText.setText(txnId);
            rrnText.setText(rrn);
            bankText.setText(bankName);
            cardTypeText.setText(cardType);
            txnTypeText.setText(txnType);
            descriptionText.setText(description);

            // Any value other than "1" is shown as failed in red.
            if (transactionStatus.equals("1")) {
                statusText.setText(R.string.success);
                statusText.setTextColor(ContextCompat.getColor(MATMTransactionHistoryDetails.this, R.color.green));
            } else {
                statusText.setText(R.string.failed);
                statusText.setTextColor(ContextCompat.getColor(MATMTransactionHistoryDetails.this, android.R.color.holo_red_dark));
            }

            BigDecimal walletAmount;
            try {
                // Amounts that cannot be parsed show as zero. Valid ones are rounded half-up to
                // two places: "150.5" gives "150.50" and "10.005" gives "10.01".
                walletAmount = new BigDecimal(amount);
            } catch (Exception e) {
                walletAmount = BigDecimal.ZERO;
            }

            amountText.setText(walletAmount.setScale(2, RoundingMode.HALF_UP).toPlainString());

            // Defaults to the current time, so a created_at that cannot be parsed shows as now
            // instead of leaving the label blank.
            Date d = new Date();
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                d = sdf.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Reformats the stored 24-hour "yyyy-MM-dd HH:mm:ss" value as day/month/year with a
            // 12-hour clock and AM/PM marker.
            String dateString = InputUtils.formatDate("dd/MM/yyyy hh:mm:ss aa", d);
            dateText.setText(dateString);
        }

        ViewUtils.applyClickEffect(receiptButton);
    }

    /**
     * The service code comes from the end of the displayed transaction type: a type ending in "BE"
     * gives "BE", one ending in "CW" gives "CW", and anything else gives an empty code.
     */
    public void onReceiptClick(View view) {
        Intent intent = new Intent(MATMTransactionHistoryDetails.this, MATMReceipt.class);

        String service = "";
        if (txnTypeText.getText().toString().trim().endsWith("BE")) {
            service = "BE";
            // For balance enquiries the single stored amount is sent both as BalAmount and, below,
            // as TransAmount.
            intent.putExtra("BalAmount", amountText.getText().toString().trim());
        } else if (txnTypeText.getText().toString().trim().endsWith("CW")) {
            service = "CW";
        }
        intent.putExtra("SERVICE", service);
        intent.putExtra("status", transactionStatus.equals("1"));
        intent.putExtra("message", descriptionText.getText().toString().trim());
        intent.putExtra("TransAmount", amountText.getText().toString().trim());
        intent.putExtra("BankRrn", rrnText.getText().toString().trim());
        intent.putExtra("TxnId", txnIdText.getText().toString().trim());
        intent.putExtra("TransType", txnTypeText.getText().toString().trim());
        intent.putExtra("CardNumber", cardNumberText.getText().toString().trim());
        intent.putExtra("CardType", cardTypeText.getText().toString().trim());
        intent.putExtra("BankName", bankText.getText().toString().trim());
        // TransDate carries the already formatted date text; MATMActivity sends no date when it
        // opens the receipt.
        intent.putExtra("TransDate", dateText.getText().toString().trim());

        startActivity(intent);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
