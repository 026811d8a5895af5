/*
 * Dismisses the AlertDialog given at construction when the attached view is clicked; the clicked
 * view itself is not used.
 */
package app.recharge.listeners;

import android.view.View;
import androidx.appcompat.app.AlertDialog;

public final class DismissDialogClickListener implements View.OnClickListener {

    public final AlertDialog dialog;

    public DismissDialogClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
