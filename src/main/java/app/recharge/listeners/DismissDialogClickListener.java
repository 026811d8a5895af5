package app.recharge.listeners;

import android.view.View;

/**
 * Only dismisses the dialog; the clicked view is ignored.
 */
public final class DismissDialogClickListener implements View.OnClickListener {

    public final androidx.appcompat.app.b_2 dialog;

    public DismissDialogClickListener(androidx.appcompat.app.b_2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
