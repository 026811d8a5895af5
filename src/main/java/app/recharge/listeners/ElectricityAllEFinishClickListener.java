package app.recharge.listeners;

import android.view.View;

import com.fennotro.recharge.ElectricityAllERecharge;
import androidx.appcompat.app.AlertDialog;

/**
 * Closes the dialog and leaves the electricity recharge screen in one tap.
 */
public final class ElectricityAllEFinishClickListener implements View.OnClickListener {

    public final ElectricityAllERecharge recharge;
    public final AlertDialog dialog;

    public ElectricityAllEFinishClickListener(ElectricityAllERecharge recharge, AlertDialog dialog) {
        this.recharge = recharge;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Dismiss before finish so the dialog closes while its activity is still alive.
        dialog.dismiss();
        recharge.finish();
    }
}
