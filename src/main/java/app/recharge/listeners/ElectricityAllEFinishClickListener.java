/*
 * Calls dismiss on the stored dialog, then finishes the ElectricityAllERecharge screen, so one tap
 * both closes the dialog and leaves.
 */
package app.recharge.listeners;

import android.view.View;

import com.fennotro.recharge.ElectricityAllERecharge;

public final class ElectricityAllEFinishClickListener implements View.OnClickListener {

    public final ElectricityAllERecharge recharge;
    public final androidx.appcompat.app.b_2 dialog;

    public ElectricityAllEFinishClickListener(ElectricityAllERecharge recharge, androidx.appcompat.app.b_2 dialog) {
        this.recharge = recharge;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Dismissed before finish so the dialog is closed while its activity is still alive.
        dialog.dismiss();
        recharge.finish();
    }
}
