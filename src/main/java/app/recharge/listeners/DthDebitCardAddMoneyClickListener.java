/*
 * Closes the dialog and opens the shared AddMoneyCashfree screen from the DTH activity, marking
 * the request as a debit card payment.
 */
package app.recharge.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.payment_gateway.cashfree.AddMoneyCashfree;
import com.fennotro.recharge.DTHActivity;
import androidx.appcompat.app.AlertDialog;

public final class DthDebitCardAddMoneyClickListener implements View.OnClickListener {

    public final DTHActivity activity;
    public final AlertDialog dialog;

    public DthDebitCardAddMoneyClickListener(DTHActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        Intent intent = new Intent(activity, AddMoneyCashfree.class);
        // The same screen is opened by the credit card and UPI listeners with "credit_card" or
        // "upi" set instead, so this flag alone selects debit card.
        intent.putExtra("debit_card", true);
        activity.startActivity(intent);
    }
}
