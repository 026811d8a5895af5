/*
 * Opens a detail screen for one ElectricityAllE recharge: failed or still-requested transactions
 * go to TransactionHistory, any other status to TransactionReport, each given the recharge id as
 * "recharge_id".
 */
package app.recharge.listeners;

import android.content.Intent;
import android.view.View;

import app.core.TransactionStatus2;

import com.fennotro.recharge.ElectricityAllERecharge;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

public final class ElectricityAllEHistoryClickListener implements View.OnClickListener {

    public final ElectricityAllERecharge activity;
    public final String serviceType;
    public final String rechargeId;

    public ElectricityAllEHistoryClickListener(ElectricityAllERecharge recharge, String serviceType, String rechargeId) {
        this.activity = recharge;
        this.serviceType = serviceType;
        this.rechargeId = rechargeId;
    }

    @Override
    public final void onClick(View v) {
        Intent intent;
        // serviceType must be non-null; it is compared with the string form of FAILED and REQUEST,
        // and any other status string falls through to TransactionReport.
        if (serviceType.equals(TransactionStatus2.FAILED.toString()) || serviceType.equals(TransactionStatus2.REQUEST.toString())){
            intent = new Intent(activity, TransactionHistory.class);
        } else {
            intent = new Intent(activity, TransactionReport.class);
        }
        intent.putExtra("recharge_id", rechargeId);
        activity.startActivity(intent);
    }
}
