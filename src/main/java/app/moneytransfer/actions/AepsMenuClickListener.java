/*
 * Handles a tap on one tile of the AEPS grid by comparing the tile's title with string resources
 * through InputUtils.isString. The two AEPS menus, the history and the wallet summary each start
 * an activity with no extras. The two settlement tiles open the screen's settlement menu instead.
 */
package app.moneytransfer.actions;

import android.content.Intent;
import android.view.View;

import app.core.GridMenuItem;
import app.util.InputUtils;

import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.fennotro.money_transfer.aeps.AEPSTransactionHistory;
import com.fennotro.money_transfer.aeps.AEPSWalletSummary;
import com.fennotro.money_transfer.aeps.instant_pay.AEPSMenu;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSMenu;
import com.fennotro.shreerecharge.R;

/**
 * A tile of the AEPS grid. The tile is told apart by its title: each provider's AEPS menu, each
 * provider's settlement menu, the AEPS transaction history and the AEPS wallet summary.
 */
public final class AepsMenuClickListener implements View.OnClickListener {
    public final MoneyTransferAEPSNew activity;
    public final GridMenuItem item;

    public AepsMenuClickListener(MoneyTransferAEPSNew activity, GridMenuItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        Intent intent;
        // The checks run in this order and the first matching title wins, so if two resources had
        // the same text the earlier branch would always be taken.
        if (InputUtils.isString(activity, R.string.aeps_1, item.title)) {
            intent = new Intent(activity, AEPSMenu.class);
        } else if (InputUtils.isString(activity, R.string.aeps_2, item.title)) {
            intent = new Intent(activity, TeldevikAEPSMenu.class);
        } else if (InputUtils.isString(activity, R.string.settlement_1, item.title)) {
            // Settlement tiles show a menu rather than an activity and return early so no intent
            // is started. The two tiles differ only in the boolean passed.
            MoneyTransferAEPSNew.showSettlementMenu(activity, false);
            return;
        } else if (InputUtils.isString(activity, R.string.settlement_2, item.title)) {
            MoneyTransferAEPSNew.showSettlementMenu(activity, true);
            return;
        } else if (InputUtils.isString(activity, R.string.transaction_history, item.title)) {
            intent = new Intent(activity, AEPSTransactionHistory.class);
        } else if (InputUtils.isString(activity, R.string.wallet_summary, item.title)) {
            intent = new Intent(activity, AEPSWalletSummary.class);
        } else {
            // A title that matches none of the resources does nothing.
            return;
        }
        activity.startActivity(intent);
    }
}
