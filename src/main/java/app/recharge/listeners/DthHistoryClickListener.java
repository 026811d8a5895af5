/*
 * Opens a detail screen for one DTH recharge: failed or still-requested transactions go to the
 * wallet TransactionHistory screen, every other status to TransactionReport, and both receive the
 * recharge id under "recharge_id".
 */
package app.recharge.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.core.TransactionStatus2;

import com.fennotro.recharge.DTHActivity;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

public final class DthHistoryClickListener implements View.OnClickListener {

    public final DTHActivity activity;
    public final String serviceType;
    public final String rechargeId;

    public DthHistoryClickListener(DTHActivity activity, String message, TextView historyView, String serviceType, String rechargeId) {
        this.activity = activity;
        this.serviceType = serviceType;
        this.rechargeId = rechargeId;
    }

    @Override
    public final void onClick(View v) {
        Intent intent;
        // serviceType is matched against the string form of the two status constants and must be
        // non-null; the FAILED string routes to TransactionHistory, while any other status string
        // routes to TransactionReport.
        if (serviceType.equals(TransactionStatus2.FAILED.toString()) || serviceType.equals(TransactionStatus2.REQUEST.toString())){
            intent = new Intent(activity, TransactionHistory.class);
        } else {
            intent = new Intent(activity, TransactionReport.class);
        }
        intent.putExtra("recharge_id", rechargeId);
        activity.startActivity(intent);
    }
}
