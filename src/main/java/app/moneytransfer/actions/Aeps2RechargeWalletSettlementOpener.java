/*
 * Listener for the recharge row of the settlement dialog built by Aeps2SettlementMenuListener: it
 * dismisses that dialog, then starts SettlementTransfer with RECHARGE_WALLET under the
 * SettlementType key.
 */
package app.moneytransfer.actions;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.core.SettlementTypes;

import com.fennotro.money_transfer.MoneyTransferAEPS2;
import com.fennotro.money_transfer.aeps.SettlementTransfer;

public final class Aeps2RechargeWalletSettlementOpener implements View.OnClickListener {
    public final MoneyTransferAEPS2 activity;
    public final AlertDialog dialog;

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        Intent intent = new Intent(activity, SettlementTransfer.class);
        // This is the same key the DMT wallet option uses; only this value tells the two
        // settlement paths apart.
        intent.putExtra("SettlementType", SettlementTypes.RECHARGE_WALLET);
        activity.startActivity(intent);
    }

    public Aeps2RechargeWalletSettlementOpener(MoneyTransferAEPS2 activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
}
