package payment;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import app.core.AppUtils;

import com.fennotro.services.ServiceConfirm;
import com.fennotro.shreerecharge.R;

import java.math.BigDecimal;

/**
 * Wallet option of the payment menu on the service confirmation screen. Closes the menu, then
 * submits the request only when the balance shown in the menu covers the entered amount.
 */
public final class WalletClickListener implements View.OnClickListener {

    public final ServiceConfirm confirm;
    public final AlertDialog dialog;
    public final TextView balanceView;

    public WalletClickListener(ServiceConfirm confirm, AlertDialog dialog, TextView balanceView) {
        this.confirm = confirm;
        this.dialog = dialog;
        this.balanceView = balanceView;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        BigDecimal walletBalance;
        try {
            // An empty or non-numeric balance counts as zero.
            walletBalance = new BigDecimal(balanceView.getText().toString().trim());
        } catch (Exception e) {
            walletBalance = BigDecimal.ZERO;
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(confirm.amountEdit.getText().toString().trim());
        } catch (Exception e) {
            confirm.amountEdit.setError(confirm.getResources().getString(R.string.please_enter_amount));
            return;
        }
        // A balance equal to the amount is enough.
        if (walletBalance.compareTo(amount) < 0) {
            AppUtils.showMessage(confirm, confirm.getResources().getString(R.string.your_wallet_balance_is_low));
        } else {
            confirm.submitRecharge();
        }
    }
}
