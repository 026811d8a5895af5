/*
 * Dismisses the dialog and then finishes the mobile recharge activity, so one tap closes both.
 */
package app.recharge.listeners;

import android.view.View;

import com.fennotro.recharge.MobileActivity;
import androidx.appcompat.app.AlertDialog;

public final class MobileFinishClickListener implements View.OnClickListener {

    public final MobileActivity activity;
    public final AlertDialog dialog;

    public MobileFinishClickListener(MobileActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Dismissed before finish so the dialog is closed while its activity is still alive.
        dialog.dismiss();
        activity.finish();
    }
}
