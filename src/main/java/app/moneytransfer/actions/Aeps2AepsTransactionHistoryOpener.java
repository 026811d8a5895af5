package app.moneytransfer.actions;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS2;
import com.fennotro.money_transfer.aeps.AEPSTransactionHistory;

/**
 * Opens the AEPS transaction history screen from the second AePS screen, passing no extras.
 */
public final class Aeps2AepsTransactionHistoryOpener implements View.OnClickListener {
    public final MoneyTransferAEPS2 activity;

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(activity, AEPSTransactionHistory.class);
        activity.startActivity(intent);
    }

    public Aeps2AepsTransactionHistoryOpener(MoneyTransferAEPS2 activity) {
        this.activity = activity;
    }
}
