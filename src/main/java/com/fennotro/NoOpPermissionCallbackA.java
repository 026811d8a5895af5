package com.fennotro;

import app.dialog.ConfirmDialog;
import app.dialog.base.DialogHost;

/**
 * The "No" answer of EnterPIN's continue-to-login question: it only closes the dialog.
 */
public final class NoOpPermissionCallbackA implements ConfirmDialog.DialogActionListener {

    @Override
    public void onAction(DialogHost dialog) {
        ((ConfirmDialog) dialog).dismiss();
    }
}
