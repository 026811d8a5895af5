package app.moneytransfer.actions;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.money_transfer.dmt.DMTTransactionHistory;

/**
 * Opens the DMT transaction history screen from the first AePS screen, passing no extras.
 */
public final class DmtTransactionHistoryOpener implements View.OnClickListener {
    public final MoneyTransferAEPS activity;

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(activity, DMTTransactionHistory.class);
        activity.startActivity(intent);
    }

    public DmtTransactionHistoryOpener(MoneyTransferAEPS activity) {
        this.activity = activity;
    }
}
