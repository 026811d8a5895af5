/*
 * Dismisses the dialog passed at construction, then launches AddMoney from the MoneyTransferAEPS
 * screen with a plain intent and no extras.
 */
package app.moneytransfer.actions;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.wallet.AddMoney;

public final class AddMoneyOpener implements View.OnClickListener {
    public final MoneyTransferAEPS activity;
    public final AlertDialog dialog;

    @Override
    public final void onClick(View v) {
        // Closing first means no stale dialog is left over this screen when the user comes back to
        // it.
        dialog.dismiss();
        Intent intent = new Intent(activity, AddMoney.class);
        activity.startActivity(intent);
    }

    public AddMoneyOpener(MoneyTransferAEPS activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
}
