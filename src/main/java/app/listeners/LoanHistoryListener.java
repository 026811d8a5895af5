package app.listeners;

import android.content.Intent;
import android.view.View;

import app.core.TransactionStatus2;

import com.fennotro.recharge.more_services.Loan;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

/**
 * Opens the report screen for one loan transaction.
 */
public final class LoanHistoryListener implements View.OnClickListener {
    public final String reportType;
    public final Loan loan;
    public final String rechargeId;

    public LoanHistoryListener(Loan loan, String str, String str2) {
        this.loan = loan;
        this.reportType = str;
        this.rechargeId = str2;
    }

    @Override
    public final void onClick(View view) {
        Loan loan = this.loan;
        String str = this.reportType;
        String str2 = this.rechargeId;
        // FAILED or REQUEST goes to TransactionHistory, anything else goes to TransactionReport.
        // reportType must be non-null and must match the status names exactly.
        Intent intent = (str.equals(TransactionStatus2.FAILED.toString()) || str.equals(TransactionStatus2.REQUEST.toString())) ? new Intent(loan, TransactionHistory.class) : new Intent(loan, TransactionReport.class);
        intent.putExtra("recharge_id", str2);
        loan.startActivity(intent);
    }
}
