/*
 * Click handler for the Loan screen that dismisses the given dialog and then finishes the Loan
 * activity.
 */
package app.listeners;

import android.view.View;

import com.fennotro.recharge.more_services.Loan;
import androidx.appcompat.app.AlertDialog;

public final class LoanExitListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final Loan loan;

    public LoanExitListener(Loan loan, AlertDialog dialog) {
        this.loan = loan;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        Loan loan = this.loan;
        // Dismissal comes first, so the dialog closes before its activity does.
        this.dialog.dismiss();
        loan.finish();
    }
}
