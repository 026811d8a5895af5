/*
 * Click listener that dismisses the dialog it was built with and then starts one fixed activity
 * from the MoneyTransferAEPS screen, sending no extras.
 */
package app.moneytransfer.actions;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.wallet.AddMoneyICICI;

public final class AddMoneyIciciOpener implements View.OnClickListener {
    public final MoneyTransferAEPS activity;
    public final AlertDialog dialog;

    @Override
    public final void onClick(View v) {
        // The dialog is dismissed before the launch, so it is already closed even if startActivity
        // then throws.
        dialog.dismiss();
        Intent intent = new Intent(activity, AddMoneyICICI.class);
        activity.startActivity(intent);
    }

    public AddMoneyIciciOpener(MoneyTransferAEPS activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
}
