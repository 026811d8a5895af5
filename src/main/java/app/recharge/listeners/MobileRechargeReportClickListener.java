/*
 * Opens a transaction screen for one recharge from MobileActivity. Failed or still-requested
 * recharges go to TransactionHistory and every other status goes to TransactionReport. Either way
 * the recharge id travels as the recharge_id extra.
 */
package app.recharge.listeners;

import android.content.Intent;
import android.view.View;

import app.core.TransactionStatus2;

import com.fennotro.recharge.MobileActivity;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

public final class MobileRechargeReportClickListener implements View.OnClickListener {
    public final String type;
    public final MobileActivity activity;
    public final String rechargeId;

    public MobileRechargeReportClickListener(
            MobileActivity activity,
            String type,
            String rechargeId
    ) {
        this.activity = activity;
        this.type = type;
        this.rechargeId = rechargeId;
    }

    @Override
    public void onClick(View view) {
        Intent i;
        // type is matched against the toString values of the two statuses and must be non-null,
        // since equals is called on it. Any other string, including an empty one, leads to the
        // report screen.
        if (type.equals(TransactionStatus2.FAILED.toString()) || type.equals(TransactionStatus2.REQUEST.toString())) {
            i = new Intent(activity, TransactionHistory.class);
        } else {
            i = new Intent(activity, TransactionReport.class);
        }
        i.putExtra("recharge_id", rechargeId);
        activity.startActivity(i);
    }
}
