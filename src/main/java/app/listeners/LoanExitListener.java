package app.listeners;

import android.view.View;

import com.fennotro.recharge.more_services.Loan;

public final class LoanExitListener implements View.OnClickListener {
    public final androidx.appcompat.app.b_2 dialog;
    public final Loan loan;

    public LoanExitListener(Loan loan, androidx.appcompat.app.b_2 dialog) {
        this.loan = loan;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        Loan loan = this.loan;
        // Dismiss first so the dialog's window is not still attached when the activity finishes.
        this.dialog.dismiss();
        loan.finish();
    }
}
