/*
 * Opens a Metro recharge's history. The FAILED or REQUEST status strings lead to
 * TransactionHistory and any other value leads to TransactionReport, with the recharge id as the
 * "recharge_id" extra.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import app.core.TransactionStatus2;

import com.fennotro.recharge.more_services.Metro;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

public final class MetroHistoryListener implements View.OnClickListener {
    public final String reportType;
    public final Metro metro;
    public final String rechargeId;

    public MetroHistoryListener(Metro metro, String reportType, String rechargeId) {
        this.metro = metro;
        this.reportType = reportType;
        this.rechargeId = rechargeId;
    }

    @Override
    public final void onClick(View view) {
        Metro metro = this.metro;
        // reportType must be non-null because equals is called on it. A value differing from
        // either toString() in any character opens TransactionReport.
        Intent intent = (reportType.equals(TransactionStatus2.FAILED.toString()) || reportType.equals(TransactionStatus2.REQUEST.toString())) ? new Intent(metro, TransactionHistory.class) : new Intent(metro, TransactionReport.class);
        intent.putExtra("recharge_id", rechargeId);
        metro.startActivity(intent);
    }
}
