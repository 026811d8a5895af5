/*
 * Closes the dialog and opens the shared AddMoneyCashfree screen from the DTH activity, marking
 * the request as a UPI payment.
 */
package app.recharge.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.payment_gateway.cashfree.AddMoneyCashfree;
import com.fennotro.recharge.DTHActivity;
import androidx.appcompat.app.AlertDialog;

public final class DthUpiAddMoneyClickListener implements View.OnClickListener {

    public final DTHActivity activity;
    public final AlertDialog dialog;

    public DthUpiAddMoneyClickListener(DTHActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        Intent intent = new Intent(activity, AddMoneyCashfree.class);
        // The credit and debit card listeners open the same screen with their own boolean flag, so
        // this one selects UPI.
        intent.putExtra("upi", true);
        activity.startActivity(intent);
    }
}
