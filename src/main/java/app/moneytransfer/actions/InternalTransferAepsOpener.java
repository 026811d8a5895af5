package app.moneytransfer.actions;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.core.TypeIds;

import com.fennotro.money_transfer.InternalPaymentTransfer;
import com.fennotro.money_transfer.MoneyTransferAEPS;

/**
 * AePS option of the internal payment menu: after dismissing the menu it opens a transfer from the
 * DMT wallet to the AePS wallet.
 */
public final class InternalTransferAepsOpener implements View.OnClickListener {
    public final MoneyTransferAEPS activity;
    public final AlertDialog dialog;

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        Intent intent = new Intent(activity, InternalPaymentTransfer.class);
        intent.putExtra("from_wallet", TypeIds.DMT_WALLET);
        intent.putExtra("to_wallet", TypeIds.AEPS_WALLET);
        activity.startActivity(intent);
    }

    public InternalTransferAepsOpener(MoneyTransferAEPS activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
}
