/*
 * Opens a report for one insurance recharge and passes its id as the "recharge_id" extra. A FAILED
 * or REQUEST type goes to TransactionHistory; any other type goes to TransactionReport.
 */
package app.recharge.listeners;

import android.content.Intent;
import android.view.View;

import app.core.TransactionStatus2;

import com.fennotro.recharge.Insurance;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

public final class InsuranceReportClickListener implements View.OnClickListener {
    public final Insurance insurance;
    public final String type;
    public final String rechargeId;

    public InsuranceReportClickListener(Insurance insurance, String type, String rechargeId) {
        this.insurance = insurance;
        this.type = type;
        this.rechargeId = rechargeId;
    }

    @Override
    public final void onClick(View v) {
        Intent intent;
        // The comparison uses the enum's toString text, so type must be non-null and match
        // exactly. For example, a type equal to TransactionStatus2.FAILED.toString() opens
        // TransactionHistory.
        if (type.equals(TransactionStatus2.FAILED.toString()) || type.equals(TransactionStatus2.REQUEST.toString())) {
            intent = new Intent(insurance, TransactionHistory.class);
        } else {
            intent = new Intent(insurance, TransactionReport.class);
        }
        intent.putExtra("recharge_id", rechargeId);
        insurance.startActivity(intent);
    }
}
