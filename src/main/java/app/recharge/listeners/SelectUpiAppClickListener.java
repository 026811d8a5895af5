/*
 * Button handler for a DTHActivity dialog. It closes the dialog and then starts the SelectUPIApp
 * screen from the same activity.
 */
package app.recharge.listeners;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.DTHActivity;
import com.fennotro.wallet.SelectUPIApp;

public final class SelectUpiAppClickListener implements View.OnClickListener {
    /**
     * The activity supplies the Context for the Intent and also starts it.
     */
    public final DTHActivity activity;
    public final AlertDialog dialog;

    public SelectUpiAppClickListener(DTHActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The dialog is dismissed before the launch, so it is gone when the user returns.
        dialog.dismiss();
        Intent intent = new Intent(activity, SelectUPIApp.class);
        activity.startActivity(intent);
    }
}
