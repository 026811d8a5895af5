/*
 * Closes the dialog and reads the wallet balance text and the screen's amount string as BigDecimal
 * values. If the balance is short, it shows a low-balance message on the LandlineBillConfirm
 * screen; otherwise it hands paymentDetails to continuePayment.
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import app.core.AppConstants;
import app.core.ResultCodes;
import app.core.AppUtils;

import com.fennotro.recharge.LandlineBillConfirm;
import com.fennotro.shreerecharge.R;

import java.math.BigDecimal;

/**
 * Checks the wallet balance shown in walletBalanceView against the bill amount before payment continues.
 */
public final class LandlineBalanceClickListener implements View.OnClickListener {
    public final LandlineBillConfirm confirm;
    public final AlertDialog dialog;
    public final TextView walletBalanceView;

    public LandlineBalanceClickListener(
            LandlineBillConfirm confirm,
            AlertDialog dialog,
            TextView walletBalanceView
    ) {
        this.confirm = confirm;
        this.dialog = dialog;
        this.walletBalanceView = walletBalanceView;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        BigDecimal user_wallet_bal;
        try {
            // Empty or non-numeric text, such as a blank view, makes the balance zero instead of
            // throwing.
            user_wallet_bal = new BigDecimal(walletBalanceView.getText().toString().trim());
        } catch (Exception e) {
            user_wallet_bal = BigDecimal.ZERO;
        }
        BigDecimal total_amount;
        try {
            // A null or unparseable amount becomes zero, so when the balance is also zero the
            // check passes and payment continues.
            total_amount = new BigDecimal(confirm.amount);
        } catch (Exception e) {
            total_amount = BigDecimal.ZERO;
        }

        // compareTo ignores scale: a balance of 100.00 against an amount of 100 gives 0 and
        // continues, while 99.50 against 100 gives -1 and shows the message.
        if (user_wallet_bal.compareTo(total_amount) < 0) {
            Integer messageType = ResultCodes.INFO;
            AppUtils.showMessage(
                    confirm,
                    confirm.getResources().getString(R.string.your_wallet_balance_is_low)
            );
        } else {
            confirm.continuePayment(confirm.paymentDetails);
        }
    }
}
