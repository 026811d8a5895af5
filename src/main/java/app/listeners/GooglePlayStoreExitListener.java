/*
 * Click handler for a GooglePlayStore screen that dismisses the given dialog and then finishes
 * that activity.
 */
package app.listeners;

import android.view.View;
import androidx.appcompat.app.AlertDialog;

public final class GooglePlayStoreExitListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final com.fennotro.recharge.more_services.GooglePlayStore store;

    public GooglePlayStoreExitListener(com.fennotro.recharge.more_services.GooglePlayStore googlePlayStore, AlertDialog dialog) {
        this.store = googlePlayStore;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        com.fennotro.recharge.more_services.GooglePlayStore googlePlayStore = this.store;
        // The dialog is closed before the activity that owns it is finished.
        this.dialog.dismiss();
        googlePlayStore.finish();
    }
}
