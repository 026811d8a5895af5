/*
 * Opens a Loan recharge's history. A reportType matching the FAILED or REQUEST string opens
 * TransactionHistory, and anything else opens TransactionReport, each with the recharge id under
 * "recharge_id".
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import app.core.TransactionStatus2;

import com.fennotro.recharge.more_services.Loan;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

public final class LoanHistoryListener implements View.OnClickListener {
    public final String reportType;
    public final Loan loan;
    public final String rechargeId;

    public LoanHistoryListener(Loan loan, String reportType, String rechargeId) {
        this.loan = loan;
        this.reportType = reportType;
        this.rechargeId = rechargeId;
    }

    @Override
    public final void onClick(View view) {
        Loan loan = this.loan;
        // Matching is exact against each enum's toString(), and a null reportType throws here. The
        // Loan activity serves as the intent's context and also starts it.
        Intent intent = (reportType.equals(TransactionStatus2.FAILED.toString()) || reportType.equals(TransactionStatus2.REQUEST.toString())) ? new Intent(loan, TransactionHistory.class) : new Intent(loan, TransactionReport.class);
        intent.putExtra("recharge_id", rechargeId);
        loan.startActivity(intent);
    }
}
