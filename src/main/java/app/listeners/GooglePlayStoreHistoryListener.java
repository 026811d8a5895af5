/*
 * Opens the history for one recharge from a GooglePlayStore screen. A reportType matching the
 * FAILED or REQUEST string opens TransactionHistory, and any other value opens TransactionReport;
 * either way the recharge id goes in as the "recharge_id" extra.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import app.core.TransactionStatus2;

import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

public final class GooglePlayStoreHistoryListener implements View.OnClickListener {
    public final String reportType;
    public final com.fennotro.recharge.more_services.GooglePlayStore store;
    public final String rechargeId;

    public GooglePlayStoreHistoryListener(com.fennotro.recharge.more_services.GooglePlayStore googlePlayStore, String reportType, String rechargeId) {
        this.store = googlePlayStore;
        this.reportType = reportType;
        this.rechargeId = rechargeId;
    }

    @Override
    public final void onClick(View view) {
        com.fennotro.recharge.more_services.GooglePlayStore googlePlayStore = this.store;
        // reportType must be non-null because equals is called on it. Matching against each enum's
        // toString() is exact, so a value differing in any character opens TransactionReport.
        Intent intent = (reportType.equals(TransactionStatus2.FAILED.toString()) || reportType.equals(TransactionStatus2.REQUEST.toString())) ? new Intent(googlePlayStore, TransactionHistory.class) : new Intent(googlePlayStore, TransactionReport.class);
        intent.putExtra("recharge_id", rechargeId);
        googlePlayStore.startActivity(intent);
    }
}
