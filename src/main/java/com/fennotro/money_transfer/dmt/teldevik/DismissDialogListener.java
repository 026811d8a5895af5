package com.fennotro.money_transfer.dmt.teldevik;

import base.DialogHost;
import dialog.ConfirmDialog;

/**
 * Cancel action that closes the confirm dialog. The host must be a ConfirmDialog, or the cast
 * fails.
 */
public final class DismissDialogListener implements ConfirmDialog.DialogActionListener {
    @Override
    public void onAction(DialogHost dialogHost) {
        ((ConfirmDialog) dialogHost).dismiss();
    }
}
