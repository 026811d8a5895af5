/*
 * Checks the balance before a mobile recharge on MobileRechargeConfirm is submitted. It dismisses
 * the dialog, parses the wallet balance text and the typed amount, and submits only when the
 * balance covers the amount. A bad amount gets a field error, and a short balance shows a message.
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;


import com.fennotro.recharge.MobileRechargeConfirm;
import com.fennotro.shreerecharge.R;

import java.math.BigDecimal;
import android.widget.EditText;
import app.core.AppConstants;
import app.core.ResultCodes;
import app.core.AppUtils;

public final class MobileBalanceCheckListener implements View.OnClickListener {
    public final MobileRechargeConfirm confirm;
    public final AlertDialog dialog;
    public final TextView walletBalanceView;

    public MobileBalanceCheckListener(MobileRechargeConfirm confirm, AlertDialog dialog, TextView walletBalanceView) {
        this.confirm = confirm;
        this.dialog = dialog;
        this.walletBalanceView = walletBalanceView;
    }

    @Override
    public final void onClick(View v) {
        // The dialog closes before parsing, so it is gone on every path below.
        dialog.dismiss();
        BigDecimal walletBalance, amount;
        try {
            walletBalance = new BigDecimal(walletBalanceView.getText().toString().trim());
        } catch (Exception e) {
            // Balance text that is empty or not a number counts as zero, so any positive amount
            // then shows the low-balance message.
            walletBalance = BigDecimal.ZERO;
        }
        try {
            // A blank or non-numeric amount throws here, and the click ends with an error on the
            // amount field.
            amount = new BigDecimal(confirm.amountInput.getText().toString().trim());
        } catch (Exception e) {
            confirm.amountInput.setError(confirm.getResources().getString(R.string.please_enter_amount));
            return;
        }
        // For example, a balance of 10 against an amount of 10.0 compares as 0 and submits, while
        // 9.5 against 10 gives -1 and shows the message.
        if (walletBalance.compareTo(amount) < 0) {
            Integer messageType = ResultCodes.INFO;
            AppUtils.showMessage(confirm, confirm.getResources().getString(R.string.your_wallet_balance_is_low));
        } else {
            confirm.submitRecharge(confirm.checkToken);
        }
    }
}
