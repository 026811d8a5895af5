/*
 * Confirm dialog action that only dismisses the dialog it is given, which must be a ConfirmDialog.
 */
package app.ui.listeners;

import app.dialog.ConfirmDialog;
import app.dialog.base.DialogHost;


public final class DialogDismissCallback implements ConfirmDialog.DialogActionListener {

    @Override
    public final void onAction(DialogHost dialog) {
        ((ConfirmDialog) dialog).dismiss();
    }
}
