/*
 * Cancel action for the logout confirm dialog. It only dismisses the dialog, which must be a
 * ConfirmDialog.
 */
package app.ui.listeners;

import app.dialog.ConfirmDialog;
import app.dialog.base.DialogHost;


public final class ProfileFragmentLogoutCancelCallback implements ConfirmDialog.DialogActionListener {

    @Override
    public final void onAction(DialogHost dialog) {
        ((ConfirmDialog) dialog).dismiss();
    }
}
