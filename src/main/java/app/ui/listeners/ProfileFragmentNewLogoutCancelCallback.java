/*
 * Cancel action for the newer profile screen's logout dialog. It only dismisses the dialog, which
 * must be a ConfirmDialog.
 */
package app.ui.listeners;

import app.dialog.ConfirmDialog;
import app.dialog.base.DialogHost;


public final class ProfileFragmentNewLogoutCancelCallback implements ConfirmDialog.DialogActionListener {

    @Override
    public final void onAction(DialogHost dialog) {
        ((ConfirmDialog) dialog).dismiss();
    }
}
