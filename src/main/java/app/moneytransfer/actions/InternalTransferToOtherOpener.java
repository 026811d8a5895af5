/*
 * Attached to the DMT row of InternalPaymentMenuListener's dialog; it dismisses the dialog and
 * starts InternalPaymentTransfer moving from the recharge wallet to the AEPS wallet.
 */
package app.moneytransfer.actions;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.core.TypeIds;

import com.fennotro.money_transfer.InternalPaymentTransfer;
import com.fennotro.money_transfer.MoneyTransferAEPS;

public final class InternalTransferToOtherOpener implements View.OnClickListener {
    public final MoneyTransferAEPS activity;
    public final AlertDialog dialog;

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        Intent intent = new Intent(activity, InternalPaymentTransfer.class);
        // Source and destination are the reverse of InternalTransferToMainOpener; both use TypeIds
        // values under the same two keys.
        intent.putExtra("from_wallet", TypeIds.RECHARGE_WALLET);
        intent.putExtra("to_wallet", TypeIds.AEPS_WALLET);
        activity.startActivity(intent);
    }

    public InternalTransferToOtherOpener(MoneyTransferAEPS activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
}
