/*
 * Click handler for MetroConfirm: it dismisses the dialog, then parses the balance view supplied
 * at construction and the screen's amountView as BigDecimal. It calls submitRecharge with
 * pinCheckStatus when the balance is at least the amount, and otherwise shows the low-balance
 * string.
 */
package app.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import app.core.AppUtils;
import app.core.ResultCodes;

import com.fennotro.recharge.more_services.MetroConfirm;
import com.fennotro.shreerecharge.R;

import java.math.BigDecimal;

public final class MetroConfirmListener implements View.OnClickListener {
    public final android.app.AlertDialog dialog;
    public final TextView balanceView;
    public final MetroConfirm confirm;

    public MetroConfirmListener(MetroConfirm metroConfirm, AlertDialog alertDialog, TextView textView) {
        this.confirm = metroConfirm;
        this.dialog = alertDialog;
        this.balanceView = textView;
    }

    @Override
    public final void onClick(View view) {
        MetroConfirm metroConfirm = this.confirm;
        this.dialog.dismiss();
        BigDecimal amount = BigDecimal.ZERO;
        BigDecimal walletBalance = BigDecimal.ZERO;
        try {
            walletBalance = new BigDecimal(this.balanceView.getText().toString().trim());
        } catch (Exception unused) {
        }
        try {
            // An empty or malformed amount is swallowed and stays zero. For example, a balance of
            // 0 against an amount of "" still submits.
            amount = new BigDecimal(metroConfirm.amountView.getText().toString().trim());
        } catch (Exception unused2) {
        }
        // compareTo ignores scale, so "50.0" and "50" compare as equal.
        if (walletBalance.compareTo(amount) >= 0) {
            metroConfirm.submitRecharge(metroConfirm.pinCheckStatus);
        } else {
            Integer messageType = ResultCodes.ERROR;
            AppUtils.showMessage(metroConfirm, metroConfirm.getResources().getString(R.string.your_wallet_balance_is_low));
        }
    }
}
