/*
 * Click handler that opens a transaction screen for one water bill recharge. It chooses the screen
 * from the recorded status string and forwards the recharge id.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import app.core.TransactionStatus2;

import com.fennotro.recharge.more_services.Water;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

public final class WaterHistoryListener implements View.OnClickListener {

	public final String serviceType;
	public final String rechargeId;
	public final Water water;

	public WaterHistoryListener(Water water, String serviceType, String rechargeId) {
		this.water = water;
		this.serviceType = serviceType;
		this.rechargeId = rechargeId;
	}

	@Override
	public final void onClick(View v) {
		Intent intent;
		// serviceType must be non-null. The string form of FAILED or REQUEST selects
		// TransactionHistory; every other value selects TransactionReport.
		if (serviceType.equals(TransactionStatus2.FAILED.toString()) || serviceType.equals(TransactionStatus2.REQUEST.toString())) {
			intent = new Intent(water, TransactionHistory.class);
		} else {
			intent = new Intent(water, TransactionReport.class);
		}
		intent.putExtra("recharge_id", rechargeId);
		water.startActivity(intent);
	}

}
