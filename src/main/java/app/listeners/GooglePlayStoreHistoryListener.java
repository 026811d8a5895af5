package app.listeners;

import android.content.Intent;
import android.view.View;

import app.core.TransactionStatus2;

import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

/**
 * Opens the report screen for one Google Play transaction.
 */
public final class GooglePlayStoreHistoryListener implements View.OnClickListener {
    public final String reportType;
    public final com.fennotro.recharge.more_services.GooglePlayStore store;
    public final String rechargeId;

    public GooglePlayStoreHistoryListener(com.fennotro.recharge.more_services.GooglePlayStore googlePlayStore, String str, String str2) {
        this.store = googlePlayStore;
        this.reportType = str;
        this.rechargeId = str2;
    }

    @Override
    public final void onClick(View view) {
        com.fennotro.recharge.more_services.GooglePlayStore googlePlayStore = this.store;
        String str = this.reportType;
        String str2 = this.rechargeId;
        // FAILED or REQUEST status opens TransactionHistory, any other status opens
        // TransactionReport. The match is exact and case-sensitive, and a null reportType throws
        // here.
        Intent intent = (str.equals(TransactionStatus2.FAILED.toString()) || str.equals(TransactionStatus2.REQUEST.toString())) ? new Intent(googlePlayStore, TransactionHistory.class) : new Intent(googlePlayStore, TransactionReport.class);
        intent.putExtra("recharge_id", str2);
        googlePlayStore.startActivity(intent);
    }
}
