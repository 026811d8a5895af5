/*
 * Click handler for the Metro screen that dismisses the given dialog, then finishes the Metro
 * activity.
 */
package app.listeners;

import android.view.View;

import com.fennotro.recharge.more_services.Metro;
import androidx.appcompat.app.AlertDialog;

public final class MetroExitListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final Metro metro;

    public MetroExitListener(Metro metro, AlertDialog dialog) {
        this.metro = metro;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        Metro metro = this.metro;
        // The dialog is closed before the activity it belongs to is finished.
        this.dialog.dismiss();
        metro.finish();
    }
}
