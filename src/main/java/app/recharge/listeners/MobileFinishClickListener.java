package app.recharge.listeners;

import android.view.View;

import com.fennotro.recharge.MobileActivity;

/**
 * Closes the dialog and leaves the mobile recharge screen.
 */
public final class MobileFinishClickListener implements View.OnClickListener {

    public final MobileActivity activity;
    public final androidx.appcompat.app.b_2 dialog;

    public MobileFinishClickListener(MobileActivity activity, androidx.appcompat.app.b_2 dialog) {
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
