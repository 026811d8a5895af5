package com.fennotro.money_transfer.aeps;

import dialogs.ConfirmDialog;
import dialoghost.DialogHost;

/**
 * Listener for the No button; it closes the dialog and does nothing else.
 */
public final class DismissAction implements ConfirmDialog.DialogActionListener {
    @Override
    public final void onAction(DialogHost host) {
        ConfirmDialog dialog = (ConfirmDialog) host;
        dialog.dismiss();
    }
}
