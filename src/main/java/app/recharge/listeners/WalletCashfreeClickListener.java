/*
 * Closes a DTHActivity dialog and opens the add-money screen from the payment gateway package with
 * the boolean extra "wallet" set to true.
 */
package app.recharge.listeners;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.DTHActivity;

public final class WalletCashfreeClickListener implements View.OnClickListener {
    public final DTHActivity activity;
    public final AlertDialog dialog;

    public WalletCashfreeClickListener(DTHActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Dismissing before the launch means the dialog is gone when the user comes back.
        dialog.dismiss();
        Intent intent = new Intent(activity, com.fennotro.payment_gateway.cashfree.AddMoneyCashfree.class);
        // The net-banking button in this package opens the same screen with "netbanking" set
        // instead, so this extra marks the wallet case.
        intent.putExtra("wallet", true);
        activity.startActivity(intent);
    }
}
