package app.moneytransfer.actions;

import android.content.Intent;
import android.view.View;

import android.app.Activity;
import com.fennotro.money_transfer.dmt.DMTTransactionHistory;

/**
 * Opens the DMT transaction history screen from a banking screen, passing no extras.
 */
public final class DmtTransactionHistoryOpener implements View.OnClickListener {
    public final Activity activity;

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(activity, DMTTransactionHistory.class);
        activity.startActivity(intent);
    }

    public DmtTransactionHistoryOpener(Activity activity) {
        this.activity = activity;
    }
}
