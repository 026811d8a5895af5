package callbacks;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

/**
 * The OK button of a "request submitted" dialog or receipt: closes the dialog and leaves the
 * screen.
 */
public final class RechargeDialogOkListener implements View.OnClickListener {

    public final AppCompatActivity activity;
    public final AlertDialog dialog;

    public RechargeDialogOkListener(AppCompatActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Dismiss before finish so the dialog closes while its activity is alive.
        dialog.dismiss();
        activity.finish();
    }
}
