/*
 * Shows one AEPS transaction from the map that the history list passes under the "Transaction"
 * extra, and forwards what it shows to AEPSReceipt. onCreate binds the views and hides the
 * optional rows first. It then fills each view from the map and reveals an optional row only when
 * its value is present and is neither empty nor the text "null". onReceiptClick reads the text
 * back from the views, so the receipt gets the formatted date, the masked Aadhaar number and the
 * chosen commission or surcharge label exactly as displayed.
 */
package com.fennotro.money_transfer.aeps;


import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import app.core.TransactionStatus2;
import app.core.ViewUtils;

import com.fennotro.shreerecharge.R;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import app.util.InputUtils;

public class AEPSTransactionHistoryDetails extends AppCompatActivity {

    /**
     * Besides displaying values, these TextViews are the data source for onReceiptClick, which
     * reads their text rather than the map.
     */
    public TextView dateText, rrnText, operatorText, commissionText, bankText, commissionLabelText, transactionIdText, amountText, descriptionText, statusText;
    public TextView ifscText, beneficiaryNameText, accountNumberText, aadhaarText, orderIdText;
    public LinearLayout bankLayout, accountNumberLayout, ifscLayout, beneNameLayout, aadhaarLayout, orderIdLayout;
    public AppCompatButton receiptButton;
    /**
     * Starts as an empty map, so the containsKey check in onReceiptClick still works when the
     * activity was opened without a "Transaction" extra.
     */
    public HashMap<String, String> transactionData = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a_e_p_s_transaction_history_details);

        getSupportActionBar().setTitle(R.string.transaction_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        dateText = findViewById(R.id.tvTransactionDate);
        rrnText = findViewById(R.id.tvRRN);
        operatorText = findViewById(R.id.tvOperator);
        commissionText = findViewById(R.id.tvCommission);
        bankText = findViewById(R.id.tvBank);
        commissionLabelText = findViewById(R.id.tvCommissionLabel);
        transactionIdText = findViewById(R.id.tvTransactionID);
        amountText = findViewById(R.id.tvAmount);
        descriptionText = findViewById(R.id.tvDescription);
        statusText = findViewById(R.id.tvStatus);

        bankLayout = findViewById(R.id.bank_layout);

        accountNumberLayout = findViewById(R.id.account_number_layout);
        accountNumberText = findViewById(R.id.tvAccountNumber);
        ifscLayout = findViewById(R.id.ifsc_layout);
        ifscText = findViewById(R.id.tvIFSCCode);
        beneNameLayout = findViewById(R.id.bene_name_layout);
        beneficiaryNameText = findViewById(R.id.tvBeneficiaryName);
        receiptButton = findViewById(R.id.btnReceipt);

        aadhaarLayout = findViewById(R.id.aadhaar_layout);
        aadhaarText = findViewById(R.id.tvAadhaarNumber);

        orderIdLayout = findViewById(R.id.order_id_layout);
        orderIdText = findViewById(R.id.tvOrderID);

        LinearLayout commissionLayout = findViewById(R.id.commissionLayout);

        // Optional rows start hidden; each one is revealed below only when its value passes the
        // present, non-empty and non-"null" test.
        accountNumberLayout.setVisibility(View.GONE);
        ifscLayout.setVisibility(View.GONE);
        beneNameLayout.setVisibility(View.GONE);
        aadhaarLayout.setVisibility(View.GONE);
        orderIdLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        if (intent.hasExtra("Transaction")) {
            // The history list stores a HashMap of strings under this key, which makes the
            // unchecked cast hold for intents built there.
            transactionData = (HashMap<String, String>) intent.getSerializableExtra("Transaction");

            String rrn = transactionData.get("rrn");
            String transactionId = transactionData.get("txn_id");
            String operator = transactionData.get("operator_id");
            String amount = transactionData.get("amount");
            String bank = transactionData.get("bank_name");
            String transactionDate = transactionData.get("txn_date");
            String status = transactionData.get("status");
            String surcharge = transactionData.get("surcharge");
            String commission = transactionData.get("commission");
            String description = transactionData.get("description");
            String operatorName = transactionData.get("operator_name");

            // If the stored time cannot be parsed, the current time is shown instead, the same
            // fallback the list rows use.
            Date date = new Date();
            try {
                date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(transactionDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            dateText.setText(InputUtils.formatDate("dd/MM/yyyy hh:mm:ss aa", date));
            rrnText.setText(rrn);
            transactionIdText.setText(transactionId);
            operatorText.setText(operatorName);
            amountText.setText(amount);

            // Checks for "null" because org.json's getString returns that text for a JSON null,
            // and for "" because the list stores an empty bank name when the key is absent.
            if (bank.equals("") || bank.equals("null")) {
                bankLayout.setVisibility(View.GONE);
            } else {
                bankText.setText(bank);
            }

            amountText.setText(amount);
            descriptionText.setText(description);
            if (status.equals(TransactionStatus2.SUCCESS.toString())) {
                statusText.setTextColor(getResources().getColor(R.color.green));
                statusText.setText(R.string.success);
            } else if (status.equals(TransactionStatus2.FAILED.toString())) {
                statusText.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                statusText.setText(R.string.failed);
            } else if (status.equals(TransactionStatus2.PENDING.toString())) {
                statusText.setTextColor(getResources().getColor(R.color.yellow));
                statusText.setText(R.string.pending);
            }

            // Only a surcharge above zero switches the label to surcharge; compareTo returns 1 in
            // exactly that case. A surcharge of "5.00" shows the surcharge label with 5.00, while
            // "0.00" or an unparsable value shows the commission instead.
            BigDecimal surchargeAmt = BigDecimal.ZERO;
            try {
                surchargeAmt = new BigDecimal(surcharge);
            } catch (Exception ignored) {
            }
            if (surchargeAmt.compareTo(BigDecimal.ZERO) == 1) {
                commissionLabelText.setText(R.string.surcharge);
                commissionText.setText(surcharge);
            } else {
                commissionLabelText.setText(R.string.commission);
                commissionText.setText(commission);
            }

            // Each optional row needs all three checks: the key present, not empty, and not the
            // text "null".
            if (transactionData.containsKey("account_number") && !transactionData.get("account_number").equals("") && !transactionData.get("account_number").equals("null")) {
                accountNumberText.setText(transactionData.get("account_number"));
                accountNumberLayout.setVisibility(View.VISIBLE);
            }
            if (transactionData.containsKey("ifsc") && !transactionData.get("ifsc").equals("") && !transactionData.get("ifsc").equals("null")) {
                ifscText.setText(transactionData.get("ifsc"));
                ifscLayout.setVisibility(View.VISIBLE);
            }
            if (transactionData.containsKey("bene_name") && !transactionData.get("bene_name").equals("") && !transactionData.get("bene_name").equals("null")) {
                beneficiaryNameText.setText(transactionData.get("bene_name"));
                beneNameLayout.setVisibility(View.VISIBLE);
            }
            if (transactionData.containsKey("aadhaar_number") && !transactionData.get("aadhaar_number").equals("") && !transactionData.get("aadhaar_number").equals("null")) {
                // Masks all but the last four word characters with X, matching the list row, so a
                // 12-digit number shows eight X and its final four digits.
                String aadhaarNumber = transactionData.get("aadhaar_number").replaceAll("\\w(?=\\w{4})", "X");
                aadhaarText.setText(aadhaarNumber);
                aadhaarLayout.setVisibility(View.VISIBLE);
            }
            if (transactionData.containsKey("order_id") && !transactionData.get("order_id").equals("") && !transactionData.get("order_id").equals("null")) {
                orderIdText.setText(transactionData.get("order_id"));
                orderIdLayout.setVisibility(View.VISIBLE);
            }
        }
        ViewUtils.applyClickEffect(receiptButton);
    }

    /**
     * Builds the receipt from the text currently shown in each view, so formatting, masking and
     * the commission-or-surcharge choice made in onCreate carry over unchanged.
     */
    public void onReceiptClick(View view) {
        Intent intent = new Intent(this, AEPSReceipt.class);
        InputUtils.putTextExtra(amountText, intent, "Amount");
        InputUtils.putTextExtra(dateText, intent, "Date");
        InputUtils.putTextExtra(beneficiaryNameText, intent, "BeneficiaryName");
        InputUtils.putTextExtra(accountNumberText, intent, "AccountNumber");
        InputUtils.putTextExtra(bankText, intent, "Bank");
        InputUtils.putTextExtra(ifscText, intent, "IFSCCode");
        InputUtils.putTextExtra(operatorText, intent, "Operator");
        InputUtils.putTextExtra(rrnText, intent, "RRN");
        InputUtils.putTextExtra(transactionIdText, intent, "TransactionID");
        InputUtils.putTextExtra(commissionLabelText, intent, "CommissionLabel");
        InputUtils.putTextExtra(commissionText, intent, "Commission");
        InputUtils.putTextExtra(descriptionText, intent, "Message");
        InputUtils.putTextExtra(statusText, intent, "Status");
        InputUtils.putTextExtra(aadhaarText, intent, "AadhaarNumber");
        InputUtils.putTextExtra(orderIdText, intent, "OrderID");
        // The account balance is not shown on this screen, so it is taken from the map and added
        // only when the server returned it.
        if (transactionData.containsKey("account_balance")) {
            intent.putExtra("AccountBalance", transactionData.get("account_balance"));
        }
        startActivity(intent);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
