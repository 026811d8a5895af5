/*
 * Click handler that closes the dialog and compares the wallet balance shown in a TextView with
 * the amount on FastagConfirm. If funds are short it shows a message; otherwise it calls
 * submitRecharge with the screen's pinStatus.
 */
package app.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import app.core.AppUtils;

import com.fennotro.recharge.more_services.FastagConfirm;
import com.fennotro.shreerecharge.R;

import java.math.BigDecimal;
import android.widget.EditText;

public final class FastagWalletCheckListener implements View.OnClickListener {

	public final AlertDialog dialog;
	public final TextView balanceView;
	public final FastagConfirm confirm;

	public FastagWalletCheckListener(FastagConfirm confirm, AlertDialog dialog, TextView balanceView) {
		this.confirm = confirm;
		this.dialog = dialog;
		this.balanceView = balanceView;
	}
	
	@Override
	public final void onClick(View v) {
		dialog.dismiss();
		BigDecimal walletBalance;
		try {
			// Balance text that cannot be parsed, including an empty one, becomes zero.
			walletBalance = new BigDecimal(balanceView.getText().toString().trim());
		} catch (Exception e1) {
			walletBalance = BigDecimal.ZERO;
		}
		BigDecimal amount;
		try {
			// An amount that cannot be parsed marks the amount field with an error and returns, so
			// nothing is submitted.
			amount = new BigDecimal(confirm.amountInput.getText().toString().trim());
		} catch (Exception e) {
			confirm.amountInput.setError(confirm.getResources().getString(R.string.please_enter_amount));
			return;
		}
		// compareTo ignores scale. A balance of 50.00 against an amount of 50 submits; 49.99
		// against 50 shows the low-balance message.
		if (walletBalance.compareTo(amount) < 0) {
			AppUtils.showMessage(confirm, confirm.getResources().getString(R.string.your_wallet_balance_is_low));
		} else {
			confirm.submitRecharge(confirm.pinStatus);
		}
	}
}
