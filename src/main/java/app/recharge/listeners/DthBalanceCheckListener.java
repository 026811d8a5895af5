/*
 * Checks the balance before a DTH recharge is submitted. On click it closes the dialog, reads the
 * wallet balance from a TextView and the amount typed on DTHCustomerInfo, and calls submitRecharge
 * only when the balance covers the amount. A missing amount puts an error on its field, and a
 * short balance shows a message instead.
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;


import com.fennotro.recharge.DTHCustomerInfo;
import com.fennotro.shreerecharge.R;

import java.math.BigDecimal;
import android.widget.EditText;
import app.core.AppConstants;
import app.core.ResultCodes;
import app.core.AppUtils;

public final class DthBalanceCheckListener implements View.OnClickListener {
    public final DTHCustomerInfo info;
    public final AlertDialog dialog;
    public final TextView walletBalanceView;

    public DthBalanceCheckListener(DTHCustomerInfo info, AlertDialog dialog, TextView walletBalanceView) {
        this.info = info;
        this.dialog = dialog;
        this.walletBalanceView = walletBalanceView;
    }

    @Override
    public final void onClick(View v) {
        // The dialog is closed first, so it is gone even when the click ends with an error or the
        // low-balance message.
        dialog.dismiss();
        BigDecimal walletBalance, amount;
        try {
            walletBalance = new BigDecimal(walletBalanceView.getText().toString().trim());
        } catch (Exception e) {
            // An empty or non-numeric balance becomes zero; such an amount is refused on its field.
            walletBalance = BigDecimal.ZERO;
        }
        try {
            // new BigDecimal throws on blank or non-numeric text such as "" or "12a", so the click
            // stops here and no request is sent.
            amount = new BigDecimal(info.amountInput.getText().toString().trim());
        } catch (Exception e) {
            info.amountInput.setError(info.getResources().getString(R.string.please_enter_amount));
            return;
        }
        // compareTo ignores scale. A balance of 200 and an amount of 200.00 compare as 0 and go
        // through, while 150.50 against 200 gives -1 and shows the low-balance message.
        if (walletBalance.compareTo(amount) < 0) {
            Integer messageType = ResultCodes.INFO;
            AppUtils.showMessage(info, info.getResources().getString(R.string.your_wallet_balance_is_low));
        } else {
            // The activity's own checkToken is passed on unchanged; submitRecharge decides what it
            // means.
            info.submitRecharge(info.checkToken);
        }
    }
}
