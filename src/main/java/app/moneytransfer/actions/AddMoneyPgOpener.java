/*
 * Closes the supplied dialog and then starts AddMoneyPG from the MoneyTransferAEPS screen, with an
 * intent that carries nothing but its target class.
 */
package app.moneytransfer.actions;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.payment_gateway.razorpay.AddMoneyPG;

public final class AddMoneyPgOpener implements View.OnClickListener {
    public final MoneyTransferAEPS activity;
    public final AlertDialog dialog;

    @Override
    public final void onClick(View v) {
        // The order affects only what is shown: the dialog is gone before the new activity takes
        // focus.
        dialog.dismiss();
        Intent intent = new Intent(activity, AddMoneyPG.class);
        activity.startActivity(intent);
    }

    public AddMoneyPgOpener(MoneyTransferAEPS activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
}
