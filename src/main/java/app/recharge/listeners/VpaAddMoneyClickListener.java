/*
 * Closes a DTHActivity dialog and opens the add-money screen from the payment gateway package. The
 * vpa string given to the constructor is passed along as the "vpa" extra.
 */
package app.recharge.listeners;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.DTHActivity;

public final class VpaAddMoneyClickListener implements View.OnClickListener {
    public final DTHActivity activity;
    public final AlertDialog dialog;
    /**
     * Stored as given and put into the Intent unchanged; a null vpa would be put in as null.
     */
    public final String vpa;

    public VpaAddMoneyClickListener(DTHActivity activity, AlertDialog dialog, String vpa) {
        this.activity = activity;
        this.dialog = dialog;
        this.vpa = vpa;
    }

    @Override
    public final void onClick(View v) {
        // The dialog is dismissed first, so it is not left showing behind the new screen.
        dialog.dismiss();
        Intent intent = new Intent(activity, com.fennotro.payment_gateway.cashfree.AddMoneyCashfreeVPA.class);
        intent.putExtra("vpa", vpa);
        activity.startActivity(intent);
    }
}
