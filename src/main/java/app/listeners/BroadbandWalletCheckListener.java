/*
 * Click handler that closes the dialog and checks the wallet balance shown in a TextView against
 * the amount typed on BroadbandConfirm. It either shows a low-balance message or calls
 * submitRecharge with the screen's pinStatus.
 */
package app.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import app.core.AppUtils;

import com.fennotro.recharge.more_services.BroadbandConfirm;
import com.fennotro.shreerecharge.R;

import java.math.BigDecimal;
import android.widget.EditText;

public final class BroadbandWalletCheckListener implements View.OnClickListener {

	public final AlertDialog dialog;
	public final TextView balanceView;
	public final BroadbandConfirm confirm;

	public BroadbandWalletCheckListener(BroadbandConfirm confirm, AlertDialog dialog, TextView balanceView) {
		this.confirm = confirm;
		this.dialog = dialog;
		this.balanceView = balanceView;
	}
	
	@Override
	public final void onClick(View v) {
		dialog.dismiss();
		BigDecimal walletBalance;
		try {
			// Balance text that is empty or not a number counts as zero instead of stopping the
			// check.
			walletBalance = new BigDecimal(balanceView.getText().toString().trim());
		} catch (Exception e1) {
			walletBalance = BigDecimal.ZERO;
		}
		BigDecimal amount;
		try {
			// If the amount is not a valid decimal, an error is set on the amount field and the
			// method returns without submitting.
			amount = new BigDecimal(confirm.amountInput.getText().toString().trim());
		} catch (Exception e) {
			confirm.amountInput.setError(confirm.getResources().getString(R.string.please_enter_amount));
			return;
		}
		// compareTo ignores scale, so "100.00" against "100" counts as equal and submits. A
		// balance of 150 against an amount of 200 shows the message.
		if (walletBalance.compareTo(amount) < 0) {
			AppUtils.showMessage(confirm, confirm.getResources().getString(R.string.your_wallet_balance_is_low));
		} else {
			confirm.submitRecharge(confirm.pinStatus);
		}
	}
}
