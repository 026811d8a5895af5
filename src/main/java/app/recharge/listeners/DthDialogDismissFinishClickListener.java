package app.recharge.listeners;

import android.view.View;

import com.fennotro.recharge.DTHActivity;

/**
 * Closes the dialog and leaves the DTH screen in one tap.
 */
public final class DthDialogDismissFinishClickListener implements View.OnClickListener {

    public final DTHActivity activity;
    public final androidx.appcompat.app.b_2 dialog;

    public DthDialogDismissFinishClickListener(DTHActivity activity, androidx.appcompat.app.b_2 dialog) {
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
