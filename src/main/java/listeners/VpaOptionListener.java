package listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * VPA option of the dynamic service screen's add-money dialog. That dialog keeps the option hidden
 * and gives no screen to open, so a tap only closes the dialog.
 */
public final class VpaOptionListener implements View.OnClickListener {
    public final AlertDialog dialog;

    public VpaOptionListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
