package app.moneytransfer.actions;

import android.content.Intent;
import android.view.View;

import app.core.GridMenuItem;
import app.util.InputUtils;

import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.fennotro.money_transfer.aeps.AEPSTransactionHistory;
import com.fennotro.money_transfer.aeps.AEPSWalletSummary;
import com.fennotro.money_transfer.matm.teldevik.MATMMenu;
import com.fennotro.shreerecharge.R;

/**
 * A tile of the micro-ATM grid, told apart by its title. Micro-ATM withdrawals are paid into the
 * AEPS wallet, so history and wallet summary open the AEPS screens.
 */
public final class MatmMenuClickListener implements View.OnClickListener {
    public final MoneyTransferAEPSNew activity;
    public final GridMenuItem item;

    public MatmMenuClickListener(MoneyTransferAEPSNew activity, GridMenuItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        Intent intent;
        if (InputUtils.isString(activity, R.string.micro_atm, item.title)) {
            intent = new Intent(activity, MATMMenu.class);
        } else if (InputUtils.isString(activity, R.string.transaction_history, item.title)) {
            intent = new Intent(activity, AEPSTransactionHistory.class);
        } else if (InputUtils.isString(activity, R.string.wallet_summary, item.title)) {
            intent = new Intent(activity, AEPSWalletSummary.class);
        } else {
            return;
        }
        activity.startActivity(intent);
    }
}
