/*
 * Click handler that opens a transaction screen for one gift voucher recharge. It chooses the
 * screen from the recorded status string and passes the recharge id as an extra.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import app.core.TransactionStatus2;

import com.fennotro.recharge.more_services.GiftVouchers;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

public final class GiftVouchersHistoryListener implements View.OnClickListener {

	public final String serviceType;
	public final String rechargeId;
	public final GiftVouchers vouchers;

	public GiftVouchersHistoryListener(GiftVouchers vouchers, String serviceType, String rechargeId) {
		this.vouchers = vouchers;
		this.serviceType = serviceType;
		this.rechargeId = rechargeId;
	}

	@Override
	public final void onClick(View v) {
		Intent intent;
		// serviceType must not be null. A value equal to the string form of FAILED or REQUEST
		// opens TransactionHistory; anything else opens TransactionReport.
		if (serviceType.equals(TransactionStatus2.FAILED.toString()) || serviceType.equals(TransactionStatus2.REQUEST.toString())) {
			intent = new Intent(vouchers, TransactionHistory.class);
		} else {
			intent = new Intent(vouchers, TransactionReport.class);
		}
		intent.putExtra("recharge_id", rechargeId);
		vouchers.startActivity(intent);
	}

}
