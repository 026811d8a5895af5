/*
 * Button handler for a DTHActivity dialog. It closes the dialog and opens the add-money screen
 * from the payment gateway package with the boolean extra "netbanking" set to true.
 */
package app.recharge.listeners;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.DTHActivity;

public final class NetBankingClickListener implements View.OnClickListener {
    public final DTHActivity activity;
    public final AlertDialog dialog;

    public NetBankingClickListener(DTHActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The dialog is dismissed first, so it is not showing when the user returns.
        dialog.dismiss();
        Intent intent = new Intent(activity, com.fennotro.payment_gateway.cashfree.AddMoneyCashfree.class);
        // The wallet button in this package opens the same screen with "wallet" set instead, so
        // the extra tells the two uses apart.
        intent.putExtra("netbanking", true);
        activity.startActivity(intent);
    }
}
