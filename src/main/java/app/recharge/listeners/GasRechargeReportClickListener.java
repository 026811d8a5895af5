/*
 * Opens a report screen for one gas recharge and passes its id as the "recharge_id" extra. The
 * type string chooses the screen: FAILED or REQUEST go to TransactionHistory, and any other value
 * goes to TransactionReport.
 */
package app.recharge.listeners;

import android.content.Intent;
import android.view.View;

import app.core.TransactionStatus2;

import com.fennotro.recharge.Gas;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

public final class GasRechargeReportClickListener implements View.OnClickListener {
    public final Gas activity;
    public final String type;
    public final String rechargeId;

    public GasRechargeReportClickListener(Gas activity, String type, String rechargeId) {
        this.activity = activity;
        this.type = type;
        this.rechargeId = rechargeId;
    }

    @Override
    public final void onClick(View v) {
        Intent intent;
        // type is matched against the enum's toString text, so it must be non-null and spelled
        // exactly the same way. For example, a type equal to TransactionStatus2.REQUEST.toString()
        // opens TransactionHistory.
        if (type.equals(TransactionStatus2.FAILED.toString()) || type.equals(TransactionStatus2.REQUEST.toString())) {
            intent = new Intent(activity, TransactionHistory.class);
        } else {
            intent = new Intent(activity, TransactionReport.class);
        }
        intent.putExtra("recharge_id", rechargeId);
        activity.startActivity(intent);
    }
}
