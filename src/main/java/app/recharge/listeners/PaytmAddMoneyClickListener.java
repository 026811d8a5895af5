/*
 * Handles a button in a DTHActivity dialog. It dismisses that dialog and starts the add-money
 * screen imported from the payment gateway package.
 */
package app.recharge.listeners;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.payment_gateway.paytm.AddMoneyPaytm;
import com.fennotro.recharge.DTHActivity;

public final class PaytmAddMoneyClickListener implements View.OnClickListener {
    public final DTHActivity activity;
    public final AlertDialog dialog;

    public PaytmAddMoneyClickListener(DTHActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Closing the dialog before the launch means it is gone when the user comes back to
        // DTHActivity.
        dialog.dismiss();
        Intent intent = new Intent(activity, AddMoneyPaytm.class);
        activity.startActivity(intent);
    }
}
