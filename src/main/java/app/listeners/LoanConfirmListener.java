/*
 * Click handler for LoanConfirm: after dismissing the dialog it parses the balance view given at
 * construction and the screen's amountInput as BigDecimal. It calls submitLoanRequest with
 * pinStatus when the balance is at least the amount, and otherwise shows the low-balance string.
 */
package app.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import app.core.AppUtils;
import app.core.ResultCodes;

import com.fennotro.recharge.more_services.LoanConfirm;
import com.fennotro.shreerecharge.R;

import java.math.BigDecimal;
import android.widget.EditText;

public final class LoanConfirmListener implements View.OnClickListener {
    public final android.app.AlertDialog dialog;
    public final TextView balanceView;
    public final LoanConfirm confirm;

    public LoanConfirmListener(LoanConfirm loanConfirm, AlertDialog alertDialog, TextView textView) {
        this.confirm = loanConfirm;
        this.dialog = alertDialog;
        this.balanceView = textView;
    }

    @Override
    public final void onClick(View view) {
        LoanConfirm loanConfirm = this.confirm;
        this.dialog.dismiss();
        BigDecimal amount = BigDecimal.ZERO;
        BigDecimal walletBalance = BigDecimal.ZERO;
        try {
            // A blank or non-numeric balance throws, is caught and leaves zero, so any positive
            // amount then fails the check.
            walletBalance = new BigDecimal(this.balanceView.getText().toString().trim());
        } catch (Exception unused) {
        }
        try {
            amount = new BigDecimal(loanConfirm.amountInput.getText().toString().trim());
        } catch (Exception unused2) {
        }
        // Equal values pass: a balance of 250 with an amount of 250 submits.
        if (walletBalance.compareTo(amount) >= 0) {
            loanConfirm.submitLoanRequest(loanConfirm.pinStatus);
        } else {
            Integer messageType = ResultCodes.ERROR;
            AppUtils.showMessage(loanConfirm, loanConfirm.getResources().getString(R.string.your_wallet_balance_is_low));
        }
    }
}
