/*
 * Checks the balance before an insurance payment on InsuranceConfirm is submitted. It dismisses
 * the dialog, parses the shown wallet balance and the typed amount, and calls submitRecharge only
 * when the balance is not below the amount. Otherwise the amount field gets an error or a
 * low-balance message appears.
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;


import com.fennotro.recharge.InsuranceConfirm;
import com.fennotro.shreerecharge.R;

import java.math.BigDecimal;
import android.widget.EditText;
import app.core.AppConstants;
import app.core.ResultCodes;
import app.core.AppUtils;

public final class InsuranceBalanceCheckListener implements View.OnClickListener {
    public final InsuranceConfirm confirm;
    public final AlertDialog dialog;
    public final TextView walletBalanceView;

    public InsuranceBalanceCheckListener(InsuranceConfirm confirm, AlertDialog dialog, TextView walletBalanceView) {
        this.confirm = confirm;
        this.dialog = dialog;
        this.walletBalanceView = walletBalanceView;
    }

    @Override
    public final void onClick(View v) {
        // The dialog is closed before parsing, so it is already gone if the amount turns out to be
        // missing.
        dialog.dismiss();
        BigDecimal walletBalance, amount;
        try {
            walletBalance = new BigDecimal(walletBalanceView.getText().toString().trim());
        } catch (Exception e) {
            // An unreadable balance counts as zero; an unreadable amount is refused on its field.
            walletBalance = BigDecimal.ZERO;
        }
        try {
            // An empty or malformed amount such as "1,000" throws in the BigDecimal constructor,
            // which ends the click with an error on the field.
            amount = new BigDecimal(confirm.amountInput.getText().toString().trim());
        } catch (Exception e) {
            confirm.amountInput.setError(confirm.getResources().getString(R.string.please_enter_amount));
            return;
        }
        // compareTo looks only at numeric value. For example, a balance of 500 and an amount of
        // 499.99 give 1 and submit, while 0 and 1 give -1 and show the message.
        if (walletBalance.compareTo(amount) < 0) {
            Integer messageType = ResultCodes.INFO;
            AppUtils.showMessage(confirm, confirm.getResources().getString(R.string.your_wallet_balance_is_low));
        } else {
            // The activity's pinStatus is handed to submitRecharge as it stands.
            confirm.submitRecharge(confirm.pinStatus);
        }
    }
}
