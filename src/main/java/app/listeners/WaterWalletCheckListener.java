/*
 * Click handler that closes the dialog, compares the shown wallet balance with the amount on
 * WaterConfirm, and either warns that funds are low or calls submitRecharge with the screen's
 * usePIN.
 */
package app.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import app.core.AppUtils;

import com.fennotro.recharge.more_services.WaterConfirm;
import com.fennotro.shreerecharge.R;

import java.math.BigDecimal;

public final class WaterWalletCheckListener implements View.OnClickListener {

	public final AlertDialog dialog;
	public final TextView balanceView;
	public final WaterConfirm confirm;

	public WaterWalletCheckListener(WaterConfirm confirm, AlertDialog dialog, TextView balanceView) {
		this.confirm = confirm;
		this.dialog = dialog;
		this.balanceView = balanceView;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
		BigDecimal walletBalance;
		try {
			// An empty or unparsable balance is read as zero.
			walletBalance = new BigDecimal(balanceView.getText().toString().trim());
		} catch (Exception e1) {
			walletBalance = BigDecimal.ZERO;
		}
		BigDecimal amount;
		try {
			// An unparsable amount also becomes zero, so a blank amount goes to submitRecharge
			// whenever the balance is zero or more.
			amount = new BigDecimal(confirm.amountText.getText().toString().trim());
		} catch (Exception e) {
			amount = BigDecimal.ZERO;
		}
		// compareTo ignores scale: 30.00 against 30 submits, while 25 against 30 shows the
		// low-balance message.
		if (walletBalance.compareTo(amount) < 0) {
			AppUtils.showMessage(confirm, confirm.getResources().getString(R.string.your_wallet_balance_is_low));
		} else {
			confirm.submitRecharge(confirm.usePIN);
		}
	}
}
