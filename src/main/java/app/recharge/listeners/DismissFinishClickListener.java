/*
 * A single tap closes the given dialog and then finishes the Insurance activity, so the user
 * leaves the dialog and that screen together.
 */
package app.recharge.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.Insurance;

public final class DismissFinishClickListener implements View.OnClickListener {
    public final Insurance insurance;
    public final AlertDialog dialog;

    public DismissFinishClickListener(Insurance insurance, AlertDialog dialog) {
        this.insurance = insurance;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The dialog is dismissed before finish() runs, which ends the activity the dialog belongs
        // to.
        dialog.dismiss();
        insurance.finish();
    }
}
