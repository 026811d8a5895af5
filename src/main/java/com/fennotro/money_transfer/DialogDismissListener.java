package com.fennotro.money_transfer;

import dialog.ConfirmDialog;

import dialogapi.DialogHost;

/**
 * Button action that only closes its dialog. The host must be a ConfirmDialog, or the cast throws.
 */
public final class DialogDismissListener implements ConfirmDialog.DialogActionListener {
    @Override
    public final void onAction(DialogHost dialogHost) {
        ((ConfirmDialog) dialogHost).dismiss();
    }
}
