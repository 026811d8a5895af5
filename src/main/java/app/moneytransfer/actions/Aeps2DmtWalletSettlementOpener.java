/*
 * Built by Aeps2SettlementMenuListener for the DMT row of its settlement dialog: on click it
 * closes that dialog and opens SettlementTransfer with the DMT wallet as the settlement type.
 */
package app.moneytransfer.actions;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.core.SettlementTypes;

import com.fennotro.money_transfer.MoneyTransferAEPS2;
import com.fennotro.money_transfer.aeps.SettlementTransfer;

public final class Aeps2DmtWalletSettlementOpener implements View.OnClickListener {
    public final MoneyTransferAEPS2 activity;
    public final AlertDialog dialog;

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        Intent intent = new Intent(activity, SettlementTransfer.class);
        // This key is shared with Aeps2RechargeWalletSettlementOpener; only the value differs
        // between the two.
        intent.putExtra("SettlementType", SettlementTypes.DMT_WALLET);
        activity.startActivity(intent);
    }

    public Aeps2DmtWalletSettlementOpener(MoneyTransferAEPS2 activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
}
