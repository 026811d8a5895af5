/*
 * Starts AEPSWalletSummary from the MoneyTransferAEPS screen with a plain intent; the target is
 * the same as Aeps2WalletSummaryOpener's, and only the accepted activity type differs.
 */
package app.moneytransfer.actions;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.money_transfer.aeps.AEPSWalletSummary;

public final class AepsWalletSummaryOpener implements View.OnClickListener {
    public final MoneyTransferAEPS activity;

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(activity, AEPSWalletSummary.class);
        activity.startActivity(intent);
    }

    public AepsWalletSummaryOpener(MoneyTransferAEPS activity) {
        this.activity = activity;
    }
}
