package com.fennotro;

import dialog.ConfirmDialog;
import dialogapi.DialogHost;

/**
 * Dialog action that only closes the dialog. It assumes the host is a ConfirmDialog.
 */
public final class DismissAction implements ConfirmDialog.DialogActionListener {

    @Override
    public void onClick(DialogHost dialog) {
        ((ConfirmDialog) dialog).dismiss();
    }
}
