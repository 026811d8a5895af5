/*
 * Opens the detail screen for one mobile recharge when a view is clicked, passing the recharge id
 * under recharge_id. Failed and requested recharges open TransactionHistory, and every other type
 * opens TransactionReport.
 */
package app.adis.ui;

import android.content.Intent;
import android.view.View;

import app.core.TransactionStatus2;

import com.fennotro.recharge.adisrecharge.AdisMobileActivity;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

public final class MobileRechargeClickListener implements View.OnClickListener {
    public final AdisMobileActivity activity;
    public final String rechargeType;
    public final String rechargeId;
    public MobileRechargeClickListener(AdisMobileActivity activity, String rechargeType, String rechargeId) {
        this.activity = activity;
        this.rechargeType = rechargeType;
        this.rechargeId = rechargeId;
    }
    @Override
    public final void onClick(View view) {
        Intent intent;
        // rechargeType is compared with the enum constants' toString text, so it has to match that
        // text exactly, case included. For example, a type equal to FAILED's text opens
        // TransactionHistory. A null type throws here.
        if (rechargeType.equals(TransactionStatus2.FAILED.toString()) || rechargeType.equals(TransactionStatus2.REQUEST.toString())) {
            intent = new Intent(activity, TransactionHistory.class);
        } else {
            intent = new Intent(activity, TransactionReport.class);
        }
        intent.putExtra("recharge_id", rechargeId);
        activity.startActivity(intent);
    }
}
