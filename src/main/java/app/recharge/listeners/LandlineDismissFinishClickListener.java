/*
 * Closes the given dialog and then finishes the Landline activity, so one tap leaves both the
 * dialog and that screen.
 */
package app.recharge.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.Landline;

public final class LandlineDismissFinishClickListener implements View.OnClickListener {
    public final Landline landline;
    public final AlertDialog dialog;

    public LandlineDismissFinishClickListener(Landline landline, AlertDialog dialog) {
        this.landline = landline;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The dialog is dismissed before finish() ends the activity it was shown on.
        dialog.dismiss();
        landline.finish();
    }
}
