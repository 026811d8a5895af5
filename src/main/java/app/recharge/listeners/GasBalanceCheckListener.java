/*
 * Checks the balance before a gas bill is paid from GasBillConfirm. It closes the dialog, reads
 * the wallet balance from a TextView and the typed amount, and submits only when the balance is at
 * least the amount. Otherwise it flags the amount field or shows a low-balance message.
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;


import com.fennotro.recharge.GasBillConfirm;
import com.fennotro.shreerecharge.R;

import java.math.BigDecimal;
import android.widget.EditText;
import app.core.AppConstants;
import app.core.ResultCodes;
import app.core.AppUtils;

public final class GasBalanceCheckListener implements View.OnClickListener {
    public final GasBillConfirm confirm;
    public final AlertDialog dialog;
    public final TextView walletBalanceView;

    public GasBalanceCheckListener(GasBillConfirm confirm, AlertDialog dialog, TextView walletBalanceView) {
        this.confirm = confirm;
        this.dialog = dialog;
        this.walletBalanceView = walletBalanceView;
    }

    @Override
    public final void onClick(View v) {
        // The dialog is dismissed before any check, so every outcome below runs without it
        // showing.
        dialog.dismiss();

        BigDecimal walletBalance;
        try {
            walletBalance = new BigDecimal(walletBalanceView.getText().toString().trim());
        } catch (Exception e) {
            // Balance text that is empty or not a number is treated as zero; such an amount is
            // refused on its field.
            walletBalance = BigDecimal.ZERO;
        }
        BigDecimal amount;
        try {
            // Blank or non-numeric amount text makes BigDecimal throw. The field then shows the
            // please-enter-amount error and nothing is submitted.
            amount = new BigDecimal(confirm.amountInput.getText().toString().trim());
        } catch (Exception e) {
            confirm.amountInput.setError(confirm.getResources().getString(R.string.please_enter_amount));
            return;
        }
        // The two values are compared numerically, whatever their scale. For example, a balance of
        // 99.9 against an amount of 100 gives -1 and shows the message, while 100 against 100.00
        // gives 0 and submits.
        if (walletBalance.compareTo(amount) < 0) {
            Integer messageType = ResultCodes.INFO;
            AppUtils.showMessage(confirm, confirm.getResources().getString(R.string.your_wallet_balance_is_low));
        } else {
            // The activity's pinValidatedFlag is passed through as it stands; submitRecharge is
            // where it is used.
            confirm.submitRecharge(confirm.pinValidatedFlag);
        }
    }
}
