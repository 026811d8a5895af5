package com.fennotro.money_transfer.dmt.netlink;

import dialogs.ConfirmDialog;

import dialogbase.DialogHost;

/**
 * Cancel action: it only closes the dialog. The host must be a ConfirmDialog.
 */
public final class DismissDialogListener implements ConfirmDialog.DialogActionListener {
    @Override
    public void onAction(DialogHost dialogHost) {
        ((ConfirmDialog) dialogHost).dismiss();
    }
}
