package com.fennotro.ecommerce;

import contract.DialogHost;

import dialog.ConfirmDialog;

/**
 * Closes the dialog. The host must be a ConfirmDialog or the cast throws ClassCastException.
 */
public final class CancelDialogAction implements ConfirmDialog.DialogActionListener {

    @Override
    public void onAction(DialogHost host) {
        ConfirmDialog dialog = (ConfirmDialog) host;
        dialog.dismiss();
    }
}
