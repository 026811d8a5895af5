package app.moneytransfer.actions;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.core.SettlementTypes;

import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.fennotro.money_transfer.aeps.SettlementTransfer;

/**
 * Recharge(main) wallet option of the settlement menu. It closes the menu, then opens the settlement
 * transfer screen for that wallet.
 */
public final class DmtSettlementClickListener implements View.OnClickListener {
    public final MoneyTransferAEPSNew activity;
    public final AlertDialog dialog;

    public DmtSettlementClickListener(MoneyTransferAEPSNew activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        Intent intent = new Intent(activity, SettlementTransfer.class);
        intent.putExtra("SettlementType", SettlementTypes.RECHARGE_WALLET);
        activity.startActivity(intent);
    }
}
