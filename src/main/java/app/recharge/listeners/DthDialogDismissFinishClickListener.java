package app.recharge.listeners;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;

/**
 * Closes the dialog and leaves the screen in one tap (DTH, Adis and service receipts).
 */
public final class DthDialogDismissFinishClickListener implements View.OnClickListener {

    public final AppCompatActivity activity;
    public final AlertDialog dialog;

    public DthDialogDismissFinishClickListener(AppCompatActivity activity, AlertDialog dialog) {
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
