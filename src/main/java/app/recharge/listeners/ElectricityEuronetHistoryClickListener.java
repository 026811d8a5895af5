/*
 * Opens a detail screen for one Euronet electricity recharge: failed or still-requested
 * transactions go to TransactionHistory, any other status to TransactionReport, each given the
 * recharge id as "recharge_id".
 */
package app.recharge.listeners;

import android.content.Intent;
import android.view.View;

import app.core.TransactionStatus2;

import com.fennotro.recharge.ElectricityEuronet;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

public final class ElectricityEuronetHistoryClickListener implements View.OnClickListener {

    public final ElectricityEuronet euronet;
    public final String serviceType;
    public final String rechargeId;

    public ElectricityEuronetHistoryClickListener(ElectricityEuronet euronet, String serviceType, String rechargeId) {
        this.euronet = euronet;
        this.serviceType = serviceType;
        this.rechargeId = rechargeId;
    }

    @Override
    public final void onClick(View v) {
        Intent intent;
        // serviceType must be non-null; it is compared with the string form of FAILED and REQUEST,
        // and any other status string falls through to TransactionReport.
        if (serviceType.equals(TransactionStatus2.FAILED.toString()) || serviceType.equals(TransactionStatus2.REQUEST.toString())){
            intent = new Intent(euronet, TransactionHistory.class);
        } else {
            intent = new Intent(euronet, TransactionReport.class);
        }
        intent.putExtra("recharge_id", rechargeId);
        euronet.startActivity(intent);
    }
}
