/*
 * Starts the offline bank transfer report activity from the MoneyTransferAEPS screen with no
 * extras and with no dialog to close.
 */
package app.moneytransfer.actions;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.money_transfer.aeps.eko.EkoOfflineBankTransferReport;

public final class EkoOfflineReportOpener implements View.OnClickListener {
    public final MoneyTransferAEPS activity;

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(activity, EkoOfflineBankTransferReport.class);
        activity.startActivity(intent);
    }

    public EkoOfflineReportOpener(MoneyTransferAEPS activity) {
        this.activity = activity;
    }
}
