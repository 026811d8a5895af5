/*
 * Listener for the recharge row of InternalPaymentMenuListener's dialog: it closes that dialog and
 * opens InternalPaymentTransfer with the AEPS wallet as the source and the recharge wallet as the
 * destination.
 */
package app.moneytransfer.actions;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.core.TypeIds;

import com.fennotro.money_transfer.InternalPaymentTransfer;
import com.fennotro.money_transfer.MoneyTransferAEPS;

public final class InternalTransferToMainOpener implements View.OnClickListener {
    public final MoneyTransferAEPS activity;
    public final AlertDialog dialog;

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        Intent intent = new Intent(activity, InternalPaymentTransfer.class);
        // These values are the mirror image of InternalTransferToOtherOpener, which swaps
        // from_wallet and to_wallet.
        intent.putExtra("from_wallet", TypeIds.AEPS_WALLET);
        intent.putExtra("to_wallet", TypeIds.RECHARGE_WALLET);
        activity.startActivity(intent);
    }

    public InternalTransferToMainOpener(MoneyTransferAEPS activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
}
