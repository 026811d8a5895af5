package app.moneytransfer.actions;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.fennotro.money_transfer.aeps.SettlementTransfer;

/**
 * A wallet option of the settlement menu (SettlementTypes.RECHARGE_WALLET or DMT_WALLET). It closes
 * the menu, then opens the settlement transfer screen for that wallet.
 */
public final class DmtSettlementOptionListener implements View.OnClickListener {
    public final MoneyTransferAEPSNew activity;
    public final AlertDialog dialog;
    public final Integer settlementType;

    public DmtSettlementOptionListener(MoneyTransferAEPSNew activity, AlertDialog dialog, Integer settlementType) {
        this.activity = activity;
        this.dialog = dialog;
        this.settlementType = settlementType;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        Intent intent = new Intent(activity, SettlementTransfer.class);
        intent.putExtra("SettlementType", settlementType);
        activity.startActivity(intent);
    }
}
