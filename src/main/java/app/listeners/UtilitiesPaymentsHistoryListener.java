/*
 * Opens a UtilitiesPayments recharge's history. When reportType equals the FAILED or REQUEST
 * string it starts TransactionHistory, and otherwise TransactionReport. The recharge id goes in as
 * "recharge_id", with the UtilitiesPayments activity as context.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import app.core.TransactionStatus2;

import com.fennotro.recharge.more_services.UtilitiesPayments;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

public final class UtilitiesPaymentsHistoryListener implements View.OnClickListener {
    public final String reportType;
    public final UtilitiesPayments payments;
    public final String rechargeId;

    public UtilitiesPaymentsHistoryListener(UtilitiesPayments utilitiesPayments, String reportType, String rechargeId) {
        this.payments = utilitiesPayments;
        this.reportType = reportType;
        this.rechargeId = rechargeId;
    }

    @Override
    public final void onClick(View view) {
        UtilitiesPayments utilitiesPayments = this.payments;
        // Comparison is exact against each enum's toString(), and reportType must not be null
        // because equals is called on it.
        Intent intent = (reportType.equals(TransactionStatus2.FAILED.toString()) || reportType.equals(TransactionStatus2.REQUEST.toString())) ? new Intent(utilitiesPayments, TransactionHistory.class) : new Intent(utilitiesPayments, TransactionReport.class);
        intent.putExtra("recharge_id", rechargeId);
        utilitiesPayments.startActivity(intent);
    }
}
