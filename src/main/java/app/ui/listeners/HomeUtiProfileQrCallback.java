/*
 * Confirm dialog action that dismisses the dialog and opens ProfileNew from the home fragment with
 * the is_qr_view flag set to true.
 */
package app.ui.listeners;

import android.content.Intent;

import com.fennotro.profile.ProfileNew;
import com.fennotro.ui.HomeFragment;
import app.dialog.ConfirmDialog;
import app.dialog.base.DialogHost;


public final class HomeUtiProfileQrCallback implements ConfirmDialog.DialogActionListener {

    public final HomeFragment fragment;

    public HomeUtiProfileQrCallback(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAction(DialogHost dialog) {
        ((ConfirmDialog) dialog).dismiss();

        // The dialog must be a ConfirmDialog, or the cast above throws ClassCastException before
        // the profile screen opens.
        Intent intent = new Intent(fragment.requireContext(), ProfileNew.class);
        intent.putExtra("is_qr_view", true);
        fragment.startActivity(intent);
    }
}
