/*
 * Starts DMTTransactionHistory from the MoneyTransferAEPS2 screen with no extras; it differs from
 * DmtTransactionHistoryOpener only in accepting this one activity type rather than any Activity.
 */
package app.moneytransfer.actions;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS2;
import com.fennotro.money_transfer.dmt.DMTTransactionHistory;

public final class Aeps2DmtTransactionHistoryOpener implements View.OnClickListener {
    public final MoneyTransferAEPS2 activity;

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(activity, DMTTransactionHistory.class);
        activity.startActivity(intent);
    }

    public Aeps2DmtTransactionHistoryOpener(MoneyTransferAEPS2 activity) {
        this.activity = activity;
    }
}
