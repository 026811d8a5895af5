package app.recharge.listeners;

import android.view.View;

import com.fennotro.recharge.DTHActivity;
import androidx.appcompat.app.AlertDialog;

/**
 * Closes the dialog and leaves the DTH screen in one tap.
 */
public final class DthDialogDismissFinishClickListener implements View.OnClickListener {

    public final DTHActivity activity;
    public final AlertDialog dialog;

    public DthDialogDismissFinishClickListener(DTHActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Dismiss before finish so the dialog closes while its activity is still alive.
        dialog.dismiss();
        activity.finish();
    }
}
