/*
 * Dismisses the dialog and then finishes the ElectricityEuronet screen, so a single tap closes
 * both.
 */
package app.recharge.listeners;

import android.view.View;

import com.fennotro.recharge.ElectricityEuronet;
import androidx.appcompat.app.AlertDialog;

public final class ElectricityEuronetFinishClickListener implements View.OnClickListener {

    public final ElectricityEuronet euronet;
    public final AlertDialog dialog;

    public ElectricityEuronetFinishClickListener(ElectricityEuronet euronet, AlertDialog dialog) {
        this.euronet = euronet;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Dismissed before finish so the dialog is closed while its activity is still alive.
        dialog.dismiss();
        euronet.finish();
    }
}
