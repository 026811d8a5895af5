/*
 * Closes the dialog passed in, then launches CollectPayRequest from the MoneyTransferAEPS screen
 * with no extras.
 */
package app.moneytransfer.actions;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.wallet.CollectPayRequest;

public final class CollectPayRequestOpener implements View.OnClickListener {
    public final MoneyTransferAEPS activity;
    public final AlertDialog dialog;

    @Override
    public final void onClick(View v) {
        // The dialog reference is held only so it can be closed here; nothing else uses it after
        // the click.
        dialog.dismiss();
        Intent intent = new Intent(activity, CollectPayRequest.class);
        activity.startActivity(intent);
    }

    public CollectPayRequestOpener(MoneyTransferAEPS activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
}
