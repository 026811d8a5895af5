/*
 * Click handler that closes the dialog and checks the displayed wallet balance against the amount
 * on UtilitiesPaymentsConfirm. It shows a low-balance message or calls submitRecharge with the
 * screen's validateStatus.
 */
package app.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import app.core.AppUtils;

import com.fennotro.recharge.more_services.UtilitiesPaymentsConfirm;
import com.fennotro.shreerecharge.R;

import java.math.BigDecimal;

public final class UtilitiesWalletCheckListener implements View.OnClickListener {

	public final AlertDialog dialog;
	public final TextView balanceView;
	public final UtilitiesPaymentsConfirm confirm;

	public UtilitiesWalletCheckListener(UtilitiesPaymentsConfirm confirm, AlertDialog dialog, TextView balanceView) {
		this.confirm = confirm;
		this.dialog = dialog;
		this.balanceView = balanceView;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
		BigDecimal walletBalance;
		try {
			// Balance text that is empty or not a number counts as zero.
			walletBalance = new BigDecimal(balanceView.getText().toString().trim());
		} catch (Exception e1) {
			walletBalance = BigDecimal.ZERO;
		}
		BigDecimal amount;
		try {
			// An unparsable amount becomes zero, so a blank amount passes with any non-negative
			// balance and goes on to submitRecharge.
			amount = new BigDecimal(confirm.amountText.getText().toString().trim());
		} catch (Exception e) {
			amount = BigDecimal.ZERO;
		}
		// compareTo ignores scale: 75.50 against 75.5 submits, while 70 against 75.5 shows the
		// message.
		if (walletBalance.compareTo(amount) < 0) {
			AppUtils.showMessage(confirm, confirm.getResources().getString(R.string.your_wallet_balance_is_low));
		} else {
			// This listener passes validateStatus, not a PIN flag, to submitRecharge.
			confirm.submitRecharge(confirm.validateStatus);
		}
	}
}
