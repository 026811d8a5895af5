/*
 * Click handler that opens a transaction screen for one recharge from the Fastag activity. It
 * chooses the screen from the recorded status string and forwards the recharge id.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import app.core.TransactionStatus2;

import com.fennotro.recharge.more_services.Fastag;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

public final class FastagHistoryListener implements View.OnClickListener {

	public final String serviceType;
	public final String rechargeId;
	public final Fastag fastag;

	public FastagHistoryListener(Fastag fastag, String serviceType, String rechargeId) {
		this.fastag = fastag;
		this.serviceType = serviceType;
		this.rechargeId = rechargeId;
	}

	@Override
	public final void onClick(View v) {
		Intent intent;
		// serviceType must be non-null. The string form of FAILED or REQUEST leads to
		// TransactionHistory; every other value leads to TransactionReport.
		if (serviceType.equals(TransactionStatus2.FAILED.toString()) || serviceType.equals(TransactionStatus2.REQUEST.toString())) {
			intent = new Intent(fastag, TransactionHistory.class);
		} else {
			intent = new Intent(fastag, TransactionReport.class);
		}
		intent.putExtra("recharge_id", rechargeId);
		fastag.startActivity(intent);
	}
}
