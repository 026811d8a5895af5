/*
 * Shows a single wallet entry, taken from a Wallet object passed as the serializable "Wallet"
 * intent extra. onCreate copies the entry's date, amounts and remark into fields. It then chooses
 * a credit or debit presentation for the amount, shows the recharge-number row only when a number
 * is present, and maps the transaction-type code to a string resource. Without the extra, every
 * view keeps its layout content and the number row stays hidden.
 */
package com.fennotro.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;


import app.core.CodeValue;

import com.fennotro.data.Wallet;
import com.fennotro.shreerecharge.R;

import java.math.BigDecimal;
import app.util.InputUtils;

public class WalletSummaryDetails extends AppCompatActivity {

    /**
     * Views bound in onCreate. The view bound from tvTransactionID is the one that receives the
     * transaction-type label.
     */
    public TextView transactionDateView, transactionTypeView, amountView, narrationView, rechargeNumberView;
    public LinearLayout numberLayout;
    /**
     * Copies of the Wallet values, filled only when the intent carries the extra.
     */
    public String transactionDate, customerRemark;
    public BigDecimal creditAmount, debitAmount;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_summary_details);
        // The title reuses the list screen's wallet_summary string, and the up arrow is handled by
        // onSupportNavigateUp.
        getSupportActionBar().setTitle(R.string.wallet_summary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        transactionDateView = findViewById(R.id.tvTransactionDate);
        transactionTypeView = findViewById(R.id.tvTransactionID);
        amountView = findViewById(R.id.tvAmount);
        narrationView = findViewById(R.id.tvNarration);
        numberLayout = findViewById(R.id.numberLayout);
        rechargeNumberView = findViewById(R.id.tvRechargeNumber);

        // Hidden first, so an entry without a recharge number, or an intent without the extra,
        // never shows the row.
        numberLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        if (intent.hasExtra("Wallet")) {
            // getSerializableExtra returns a plain Serializable, so the cast to Wallet is required
            // before the getters can be used.
            Wallet wallet = (Wallet) intent.getSerializableExtra("Wallet");
            transactionDate = wallet.getTransactionDate();
            creditAmount = wallet.getCreditAmount();
            debitAmount = wallet.getDebitAmount();
            customerRemark = wallet.getCustomerRemark();

            transactionDateView.setText(transactionDate);
            // BigDecimal.compareTo returns 1 only when the value is greater, so this branch means
            // a positive credit, e.g. credit 10.00 shows a green "₹ 10.00 Cr".
            if (creditAmount.compareTo(BigDecimal.ZERO) == 1) {
                amountView.setTextColor(getResources().getColor(R.color.green));
                amountView.setText("₹ " + creditAmount.toPlainString() + " Cr");
            } else {
                // Reached when the credit is zero or below. A positive debit is shown in red with
                // a Dr suffix, e.g. "₹ 25.50 Dr".
                if (debitAmount.compareTo(BigDecimal.ZERO) == 1) {
                    amountView.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                    amountView.setText(InputUtils.newBuilder("₹ ").append(debitAmount.toPlainString()).append(" Dr").toString());
                } else {
                    // Neither amount is positive, so the credit amount is shown in green as a
                    // credit, e.g. "₹ 0.00 Cr" when both amounts are zero.
                    amountView.setTextColor(getResources().getColor(R.color.green));
                    amountView.setText("₹ " + creditAmount.toPlainString() + " Cr");
                }
            }
            narrationView.setText(customerRemark);
            // Only a non-null number reveals the row hidden earlier.
            if (wallet.getRechargeNumber() != null) {
                rechargeNumberView.setText(wallet.getRechargeNumber());
                numberLayout.setVisibility(View.VISIBLE);
            }
            // The code is compared with equals against each CodeValue constant's toString in turn,
            // and the first match sets the label.
            String transType = wallet.getTransactionType();
            if (transType.equals(CodeValue.RECHARGE.toString())) {
                transactionTypeView.setText(R.string.recharge);
            } else if (transType.equals(CodeValue.COMMISSION.toString())) {
                transactionTypeView.setText(R.string.commission);
            } else if (transType.equals(CodeValue.FUND_REQUEST.toString())) {
                transactionTypeView.setText(R.string.fund_request);
            } else if (transType.equals(CodeValue.FUND_TRANSFER.toString())) {
                transactionTypeView.setText(R.string.fund_transfer);
            } else if (transType.equals(CodeValue.MANUAL.toString())) {
                transactionTypeView.setText(R.string.manual);
            } else if (transType.equals(CodeValue.SURCHARGE.toString())) {
                transactionTypeView.setText(R.string.surcharge);
            } else if (transType.equals(CodeValue.REFUND.toString())) {
                transactionTypeView.setText(R.string.refund);
            } else if (transType.equals(CodeValue.CASHBACK.toString())) {
                transactionTypeView.setText(R.string.cashback);
            } else if (transType.equals(CodeValue.REFUND_COMMISSION.toString())) {
                transactionTypeView.setText(R.string.refund_commission);
            } else if (transType.equals(CodeValue.REFUND_SURCHARGE.toString())) {
                transactionTypeView.setText(R.string.refund_surcharge);
            } else if (transType.equals(CodeValue.DMT.toString())) {
                transactionTypeView.setText(R.string.dmt);
            } else if (transType.equals(CodeValue.DMT_COMMISSION.toString())) {
                transactionTypeView.setText(R.string.dmt_commission);
            } else if (transType.equals(CodeValue.DMT_ACTIVATION.toString())) {
                transactionTypeView.setText(R.string.dmt_activation);
            } else if (transType.equals(CodeValue.DMT_REFUND.toString())) {
                transactionTypeView.setText(R.string.dmt_refund);
            } else if (transType.equals(CodeValue.DMT_REFUND_COMMISSION.toString())) {
                transactionTypeView.setText(R.string.dmt_refund_commission);
            } else if (transType.equals(CodeValue.ACCOUNT_ACTIVATION.toString())) {
                transactionTypeView.setText(R.string.account_activation);
            } else if (transType.equals(CodeValue.BALANCE_CHECK.toString())) {
                transactionTypeView.setText(R.string.balance_check);
            } else if (transType.equals(CodeValue.AEPS_COMMISSION.toString())) {
                transactionTypeView.setText(R.string.commission);
            } else if (transType.equals(CodeValue.AEPS_SURCHARGE.toString())) {
                transactionTypeView.setText(R.string.surcharge);
            } else if (transType.equals(CodeValue.CASH_WITHDRAWAL.toString())) {
                transactionTypeView.setText(R.string.cash_withdrawal);
            } else if (transType.equals(CodeValue.MINI_STATEMENT.toString())) {
                transactionTypeView.setText(R.string.mini_statement);
            } else if (transType.equals(CodeValue.SETTLEMENT.toString())) {
                transactionTypeView.setText(R.string.settlement);
            } else if (transType.equals(CodeValue.AEPS_CREDIT.toString())) {
                transactionTypeView.setText(R.string.aeps_credit);
            } else if (transType.equals(CodeValue.ONLINE_PAYMENT.toString())) {
                transactionTypeView.setText(R.string.online_payment);
            } else if (transType.equals(CodeValue.SHOPPING_PAYMENT.toString())) {
                transactionTypeView.setText(R.string.shopping_payment);
            } else if (transType.equals(CodeValue.INTERNAL_PAYMENT_TRANSFER.toString())) {
                transactionTypeView.setText(R.string.internal_payment_transfer);
            } else if (transType.equals(CodeValue.INTERNAL_PAYMENT_TRANSFER_CHARGES.toString())) {
                transactionTypeView.setText(R.string.internal_payment_transfer_charges);
            } else if (transType.equals(CodeValue.DMT_SURCHARGE.toString())) {
                transactionTypeView.setText(R.string.dmt_surcharge);
            } else if (transType.equals(CodeValue.PAN_APPLICATION.toString())) {
                transactionTypeView.setText(R.string.pan_application);
            } else if (transType.equals(CodeValue.REFUND_RECHARGE_PAYMENT.toString())) {
                transactionTypeView.setText(R.string.refund_recharge_payment);
            } else if (transType.equals(CodeValue.FORM_CHARGES.toString())) {
                transactionTypeView.setText(R.string.form_charges);
            } else if (transType.equals(CodeValue.FORM_CHARGES_REFUND.toString())) {
                transactionTypeView.setText(R.string.form_charges_refund);
            } else if (transType.equals(CodeValue.PAYMENT_GATEWAY_CHARGES.toString())) {
                transactionTypeView.setText(R.string.payment_gateway_charges);
            } else if (transType.equals(CodeValue.MATM_TRANSACTION.toString())) {
                transactionTypeView.setText(R.string.matm_transaction);
            } else if (transType.equals(CodeValue.MATM_COMMISSION.toString())) {
                transactionTypeView.setText(R.string.matm_commission);
            } else if (transType.equals(CodeValue.MATM_SURCHARGE.toString())) {
                transactionTypeView.setText(R.string.matm_surcharge);
            } else if (transType.equals(CodeValue.CANCELLATION_CHARGES.toString())) {
                transactionTypeView.setText(R.string.cancellation_charges);
            } else if (transType.equals(CodeValue.REFER_INCOME.toString())) {
                transactionTypeView.setText(R.string.refer_income);
            } else if (transType.equals(CodeValue.SHOPPING_PAYMENT_REFUND.toString())) {
                transactionTypeView.setText(R.string.shopping_payment_refund);
            } else if (transType.equals(CodeValue.DMT_SURCHARGE_REFUND.toString())) {
                transactionTypeView.setText(R.string.dmt_surcharge_refund);
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // As on the list screen, up navigation acts like the back button before the default
        // handling runs.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
