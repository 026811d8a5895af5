package com.fennotro;

import app.dialog.ConfirmDialog;
import app.dialog.base.DialogHost;

/**
 * The "No" answer of EnterPIN's fingerprint-registration question: it only closes the dialog.
 */
public final class NoOpPermissionCallbackB implements ConfirmDialog.DialogActionListener {

    @Override
    public void onAction(DialogHost dialog) {
        ((ConfirmDialog) dialog).dismiss();
    }
}
