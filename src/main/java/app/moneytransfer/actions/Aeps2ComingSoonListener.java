/*
 * Closes the given dialog and shows the coming_soon string resource as a message on the
 * MoneyTransferAEPS2 screen instead of opening anything.
 */
package app.moneytransfer.actions;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.core.AppUtils;

import com.fennotro.money_transfer.MoneyTransferAEPS2;
import com.fennotro.shreerecharge.R;

public final class Aeps2ComingSoonListener implements View.OnClickListener {
    public final MoneyTransferAEPS2 activity;
    public final AlertDialog dialog;

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        MoneyTransferAEPS2 activity = this.activity;
        // The text is read from resources at click time, so it follows the current configuration,
        // such as the locale.
        AppUtils.showMessage(activity, activity.getResources().getString(R.string.coming_soon));
    }

    public Aeps2ComingSoonListener(MoneyTransferAEPS2 activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
}
