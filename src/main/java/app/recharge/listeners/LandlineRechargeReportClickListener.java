/*
 * Opens a report for one landline recharge and passes its id as the "recharge_id" extra. FAILED or
 * REQUEST types go to TransactionHistory; any other type goes to TransactionReport.
 */
package app.recharge.listeners;

import android.content.Intent;
import android.view.View;

import app.core.TransactionStatus2;

import com.fennotro.recharge.Landline;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

public final class LandlineRechargeReportClickListener implements View.OnClickListener {
    public final Landline landline;
    public final String type;
    public final String rechargeId;

    public LandlineRechargeReportClickListener(Landline landline, String type, String rechargeId) {
        this.landline = landline;
        this.type = type;
        this.rechargeId = rechargeId;
    }

    @Override
    public final void onClick(View v) {
        Intent intent;
        // type must be non-null and equal to the enum's toString text to match. For example, a
        // type equal to TransactionStatus2.FAILED.toString() opens TransactionHistory, and any
        // unmatched spelling opens TransactionReport.
        if (type.equals(TransactionStatus2.FAILED.toString()) || type.equals(TransactionStatus2.REQUEST.toString())) {
            intent = new Intent(landline, TransactionHistory.class);
        } else {
            intent = new Intent(landline, TransactionReport.class);
        }
        intent.putExtra("recharge_id", rechargeId);
        landline.startActivity(intent);
    }
}
