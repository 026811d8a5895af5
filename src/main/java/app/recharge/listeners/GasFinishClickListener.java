/*
 * Dismisses the dialog and then finishes the Gas screen, so one tap closes both.
 */
package app.recharge.listeners;

import android.view.View;

import com.fennotro.recharge.Gas;
import androidx.appcompat.app.AlertDialog;

public final class GasFinishClickListener implements View.OnClickListener {

    public final Gas gas;
    public final AlertDialog dialog;

    public GasFinishClickListener(Gas gas, AlertDialog dialog) {
        this.gas = gas;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Dismissed before finish so the dialog is closed while its activity is still alive.
        dialog.dismiss();
        gas.finish();
    }
}
