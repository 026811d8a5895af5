/*
 * Click handler that opens a transaction screen for one recharge from the Broadband activity. It
 * picks the screen from the recorded status string and passes the recharge id along.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import app.core.TransactionStatus2;

import com.fennotro.recharge.more_services.Broadband;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

public final class BroadbandHistoryListener implements View.OnClickListener {

	public final String serviceType;
	public final String rechargeId;
	public final Broadband broadband;

	public BroadbandHistoryListener(Broadband broadband, String serviceType, String rechargeId) {
		this.broadband = broadband;
		this.serviceType = serviceType;
		this.rechargeId = rechargeId;
	}

	@Override
	public final void onClick(View v) {
		Intent intent;
		// serviceType must be non-null because equals is called on it. The string form of FAILED
		// or REQUEST opens TransactionHistory; any other value opens TransactionReport.
		if (serviceType.equals(TransactionStatus2.FAILED.toString()) || serviceType.equals(TransactionStatus2.REQUEST.toString())) {
			intent = new Intent(broadband, TransactionHistory.class);
		} else {
			intent = new Intent(broadband, TransactionReport.class);
		}
		intent.putExtra("recharge_id", rechargeId);
		broadband.startActivity(intent);
	}

}
