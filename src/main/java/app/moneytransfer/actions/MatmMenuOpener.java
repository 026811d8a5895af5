/*
 * Starts MATMMenu from the MoneyTransferAEPS screen with an intent that carries only the target
 * class; it dismisses no dialog and changes no state on the activity.
 */
package app.moneytransfer.actions;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.money_transfer.matm.teldevik.MATMMenu;

public final class MatmMenuOpener implements View.OnClickListener {
    public final MoneyTransferAEPS activity;

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(activity, MATMMenu.class);
        activity.startActivity(intent);
    }

    public MatmMenuOpener(MoneyTransferAEPS activity) {
        this.activity = activity;
    }
}
