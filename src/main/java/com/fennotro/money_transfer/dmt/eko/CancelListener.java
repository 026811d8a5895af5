package com.fennotro.money_transfer.dmt.eko;

import dialogs.ConfirmDialog;
import host.DialogHost;

/**
 * Handler for the No button: closes the dialog and does nothing else.
 */
public final class CancelListener implements ConfirmDialog.DialogActionListener {
    @Override
    public final void onAction(DialogHost dialogHost) {
        ((ConfirmDialog) dialogHost).dismiss();
    }
}
