/*
 * Opens AEPSWalletSummary from the MoneyTransferAEPS2 screen with no extras;
 * AepsWalletSummaryOpener does the same for MoneyTransferAEPS, and neither closes a dialog.
 */
package app.moneytransfer.actions;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS2;
import com.fennotro.money_transfer.aeps.AEPSWalletSummary;

public final class Aeps2WalletSummaryOpener implements View.OnClickListener {
    public final MoneyTransferAEPS2 activity;

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(activity, AEPSWalletSummary.class);
        activity.startActivity(intent);
    }

    public Aeps2WalletSummaryOpener(MoneyTransferAEPS2 activity) {
        this.activity = activity;
    }
}
