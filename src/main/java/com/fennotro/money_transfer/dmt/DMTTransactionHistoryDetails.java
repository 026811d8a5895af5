/*
 * Shows one transaction taken from the "Transaction" map extra, using the keys built by the
 * history list, and adds a total of amount plus ccf. The receipt button reads the displayed texts
 * back into an intent for DMTReceipt. The dispute button sends the displayed transaction ID to
 * Dispute with isDMT set to true. Without the extra, every view keeps its layout text, and both
 * buttons send that text.
 */
package com.fennotro.money_transfer.dmt;

import app.core.ViewUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.fennotro.other_services.Dispute;
import com.fennotro.shreerecharge.R;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import app.core.AppUtils;
import app.core.TransactionStatus;
import app.util.InputUtils;

public class DMTTransactionHistoryDetails extends AppCompatActivity {
    /**
     * onReceiptClick reads these views back, so the receipt carries exactly what is displayed, not
     * the original map.
     */
    public TextView transactionDateView, senderView, receiverView, amountView, accountNumberView, bankView, modeView, referenceNumberView, transactionIdView, descriptionView, ccfView, gstView, tdsView, statusView, totalAmountView;
    public AppCompatButton receiptButton, raiseDisputeButton;
    public LinearLayout bankLayout;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_m_t_transaction_history_details);
        getSupportActionBar().setTitle(R.string.transaction_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        transactionDateView = findViewById(R.id.tvTransactionDate);
        senderView = findViewById(R.id.tvSender);
        receiverView = findViewById(R.id.tvReceiver);
        accountNumberView = findViewById(R.id.tvAccountNumber);
        bankView = findViewById(R.id.tvBank);
        modeView = findViewById(R.id.tvMode);
        referenceNumberView = findViewById(R.id.tvReferenceNumber);
        transactionIdView = findViewById(R.id.tvTransactionID);
        amountView = findViewById(R.id.tvAmount);
        ccfView = findViewById(R.id.tvCCF);
        gstView = findViewById(R.id.tvGST);
        tdsView = findViewById(R.id.tvTDS);
        descriptionView = findViewById(R.id.tvDescription);
        statusView = findViewById(R.id.tvStatus);
        raiseDisputeButton = findViewById(R.id.btnRaiseDispute);
        totalAmountView = findViewById(R.id.tvTotalAmount);
        receiptButton = findViewById(R.id.btnReceipt);
        TextView ccf_label = findViewById(R.id.tvCCFLabel);
        LinearLayout tds_layout = findViewById(R.id.tds_layout);
        TextView reference_no = findViewById(R.id.tvReferenceNoLabel);
        LinearLayout gst_layout = findViewById(R.id.gst_layout);
        bankLayout = findViewById(R.id.bankLayout);

        Intent intent = getIntent();
        // If the extra is absent, nothing is filled in and no total is computed.
        if (intent.hasExtra("Transaction")) {
            HashMap<String, String> transaction = (HashMap<String, String>) getIntent().getSerializableExtra("Transaction");
            String sender = transaction.get("sender");
            String account_number = transaction.get("account_number");
            String amount = transaction.get("amount");
            String ccf = transaction.get("ccf");
            String gst = transaction.get("gst");
            String tds = transaction.get("tds");
            String status = transaction.get("status");
            String ref_no = transaction.get("ref_no");
            String txn_id = transaction.get("txn_id");
            String description = transaction.get("description");
            String banking_name = transaction.get("banking_name");
            String created_at = transaction.get("created_at");
            String name = transaction.get("name");
            String operator_name = transaction.get("operator_name");

            // An unparseable created_at falls back to the current time, as in the list row.
            Date date = new Date();
            try {
                date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(created_at);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String dt = InputUtils.formatDate("dd/MM/yyyy hh:mm:ss aa", date);

            transactionDateView.setText(dt);
            senderView.setText(sender);
            receiverView.setText(banking_name);
            accountNumberView.setText(account_number);
            // The bank row is hidden when name is empty or the literal text "null". bankView then
            // keeps its layout text, which onReceiptClick still sends as Bank.
            if (name.equals("") || name.equals("null")) bankLayout.setVisibility(View.GONE);
            else bankView.setText(name);
            modeView.setText(operator_name);
            referenceNumberView.setText(ref_no);
            transactionIdView.setText(txn_id);
            amountView.setText(amount);
            ccfView.setText(ccf);
            gstView.setText(gst);
            tdsView.setText(tds);
            descriptionView.setText(description);

            // Same status-to-colour mapping as the list row; an unknown status leaves the layout's
            // default text and colour.
            if (status.equals(TransactionStatus.SUCCESS.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.green));
                statusView.setText(R.string.success);
            } else if (status.equals(TransactionStatus.FAILED.toString())) {
                statusView.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                statusView.setText(R.string.failed);
            } else if (status.equals(TransactionStatus.PENDING.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.yellow));
                statusView.setText(R.string.pending);
            } else if (status.equals(TransactionStatus.REFUND.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.blue));
                statusView.setText(R.string.refund);
            } else if (status.equals(TransactionStatus.REQUEST.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.gray));
                statusView.setText(R.string.request);
            }

            // Total Amount
            BigDecimal amountValue, ccfValue, total;
            // A null or non-numeric amount counts as zero, because the catch takes any Exception.
            try {
                amountValue = new BigDecimal(amount);
            } catch (Exception e) {
                amountValue = BigDecimal.ZERO;
            }

            try {
                ccfValue = new BigDecimal(ccf);
            } catch (Exception e) {
                ccfValue = BigDecimal.ZERO;
            }

            // Calculate total
            total = amountValue.add(ccfValue);
            // For example, amount "1000.50" plus ccf "10.50" gives 1011.00, shown as 1011. For
            // "1000" plus "0", stripTrailingZeros gives 1E+3, and toPlainString turns it back into
            // 1000.
            totalAmountView.setText(total.stripTrailingZeros().toPlainString());
        }

        ViewUtils.applyClickEffect(raiseDisputeButton, receiptButton);
    }

    /**
     * Builds the receipt from the displayed texts; the beneficiary code and IFSC are always sent
     * empty.
     */
    public void onReceiptClick(View view) {
        Intent intent = new Intent(this, DMTReceipt.class);

        // Beneficiary
        intent.putExtra("BeneficiaryCode", "");
        intent.putExtra("BeneficiaryName", receiverView.getText().toString().trim());
        intent.putExtra("AccountNumber", accountNumberView.getText().toString().trim());
        intent.putExtra("Bank", bankView.getText().toString().trim());
        intent.putExtra("IFSCode", "");

        // Transaction
        intent.putExtra("Mode", modeView.getText().toString().trim());
        intent.putExtra("Amount", amountView.getText().toString().trim());

        intent.putExtra("ReferenceNumber", referenceNumberView.getText().toString().trim());
        intent.putExtra("RequestID", transactionIdView.getText().toString().trim());
        intent.putExtra("Message", descriptionView.getText().toString().trim());

        // Status-aware success / failed amounts
        String status = InputUtils.getTextValue(statusView);
        String successAmount = "0";
        String failedAmount = "0";
        if (status.equals(getResources().getString(R.string.success))) {
            successAmount = InputUtils.getTextValue(amountView);
        } else if (status.equals(getResources().getString(R.string.failed))) {
            failedAmount = InputUtils.getTextValue(amountView);
        }
        intent.putExtra("SuccessAmount", successAmount);
        intent.putExtra("FailedAmount", failedAmount);

        // Financials
        intent.putExtra("CCF", ccfView.getText().toString().trim());

        // Meta
        intent.putExtra("TransactionDate", transactionDateView.getText().toString().trim());
        intent.putExtra("Status", statusView.getText().toString().trim());

        startActivity(intent);
    }


    /**
     * Sends only the displayed transaction ID, flagged with isDMT.
     */
    public void onRaiseDisputeClick(View view) {
        Intent intent = new Intent(this, Dispute.class);
        intent.putExtra("TransactionID", transactionIdView.getText().toString().trim());
        intent.putExtra("isDMT", true);
        startActivity(intent);
    }

    /**
     * Finishes through onBackPressed before the default up handling.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
