/*
 * Confirm dialog action that dismisses the dialog and opens ProfileNew from the home fragment,
 * with is_qr_view set to true.
 */
package app.ui.listeners;

import android.content.Intent;

import com.fennotro.profile.ProfileNew;
import com.fennotro.ui.HomeFragment;
import app.dialog.ConfirmDialog;
import app.dialog.base.DialogHost;


public final class HomeProfileQrCallback implements ConfirmDialog.DialogActionListener {

    public final HomeFragment fragment;

    public HomeProfileQrCallback(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAction(DialogHost dialog) {
        ((ConfirmDialog) dialog).dismiss();

        // The dialog passed in must be a ConfirmDialog, or the cast above throws before the screen
        // opens.
        Intent intent = new Intent(fragment.requireContext(), ProfileNew.class);
        intent.putExtra("is_qr_view", true);
        fragment.startActivity(intent);
    }
}
