package listeners;

import android.content.Intent;
import android.view.View;

import app.core.TransactionStatus;

import com.fennotro.reports.TransactionReport;
import com.fennotro.services.Service;
import com.fennotro.wallet.TransactionHistory;

/**
 * Opens the report for one recent request listed on the dynamic service screen. FAILED and REQUEST
 * rows open TransactionHistory, every other status opens TransactionReport; both get the
 * "recharge_id" extra.
 */
public final class RechargeRowClickListener implements View.OnClickListener {
    public final Service activity;
    public final String status;
    public final String rechargeId;

    public RechargeRowClickListener(Service activity, String status, String rechargeId) {
        this.activity = activity;
        this.status = status;
        this.rechargeId = rechargeId;
    }

    @Override
    public final void onClick(View v) {
        Intent intent;
        if (TransactionStatus.FAILED.toString().equals(status) || TransactionStatus.REQUEST.toString().equals(status)) {
            intent = new Intent(activity, TransactionHistory.class);
        } else {
            intent = new Intent(activity, TransactionReport.class);
        }
        intent.putExtra("recharge_id", rechargeId);
        activity.startActivity(intent);
    }
}
