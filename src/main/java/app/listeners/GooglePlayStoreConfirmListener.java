/*
 * Click handler for GooglePlayStoreConfirm: it closes the dialog, then parses two values as
 * BigDecimal, the balance text view given to the constructor and the screen's amountText. It calls
 * submitRecharge with pinStatus only when the balance is at least the amount, and otherwise shows
 * the low-balance message.
 */
package app.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import app.core.AppUtils;
import app.core.ResultCodes;

import com.fennotro.recharge.more_services.GooglePlayStoreConfirm;
import com.fennotro.shreerecharge.R;

import java.math.BigDecimal;

public final class GooglePlayStoreConfirmListener implements View.OnClickListener {
    public final android.app.AlertDialog dialog;
    public final TextView balanceView;
    public final GooglePlayStoreConfirm confirm;

    public GooglePlayStoreConfirmListener(GooglePlayStoreConfirm googlePlayStoreConfirm, AlertDialog alertDialog, TextView textView) {
        this.confirm = googlePlayStoreConfirm;
        this.dialog = alertDialog;
        this.balanceView = textView;
    }

    @Override
    public final void onClick(View view) {
        GooglePlayStoreConfirm googlePlayStoreConfirm = this.confirm;
        this.dialog.dismiss();
        BigDecimal amount = BigDecimal.ZERO;
        BigDecimal walletBalance = BigDecimal.ZERO;
        try {
            // Unparseable text, such as an empty string or "1,000", throws, is swallowed and
            // leaves zero.
            walletBalance = new BigDecimal(this.balanceView.getText().toString().trim());
        } catch (Exception unused) {
        }
        try {
            amount = new BigDecimal(googlePlayStoreConfirm.amountText.getText().toString().trim());
        } catch (Exception unused2) {
        }
        // compareTo ignores scale, so a balance of "100.00" covers an amount of "100". An amount
        // that failed to parse stays zero, so any non-negative balance passes.
        if (walletBalance.compareTo(amount) >= 0) {
            googlePlayStoreConfirm.submitRecharge(googlePlayStoreConfirm.pinStatus);
        } else {
            Integer messageType = ResultCodes.ERROR;
            AppUtils.showMessage(googlePlayStoreConfirm, googlePlayStoreConfirm.getResources().getString(R.string.your_wallet_balance_is_low));
        }
    }
}
