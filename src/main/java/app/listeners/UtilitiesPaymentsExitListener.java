/*
 * Click handler for the UtilitiesPayments screen that dismisses the given dialog and then finishes
 * the UtilitiesPayments activity, closing that screen.
 */
package app.listeners;

import android.view.View;

import com.fennotro.recharge.more_services.UtilitiesPayments;
import androidx.appcompat.app.AlertDialog;

public final class UtilitiesPaymentsExitListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final UtilitiesPayments payments;

    public UtilitiesPaymentsExitListener(UtilitiesPayments utilitiesPayments, AlertDialog dialog) {
        this.payments = utilitiesPayments;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        UtilitiesPayments utilitiesPayments = this.payments;
        // Dismissal comes before finish(), so the dialog is gone before its activity closes.
        this.dialog.dismiss();
        utilitiesPayments.finish();
    }
}
