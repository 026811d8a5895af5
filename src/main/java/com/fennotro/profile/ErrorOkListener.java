package com.fennotro.profile;

import dialog.ConfirmDialog;
import host.DialogHost;

/**
 * OK action for the error dialog, which only dismisses it.
 */
public final class ErrorOkListener implements ConfirmDialog.DialogActionListener {
    @Override
    public void onClick(DialogHost dialog) {
        ((ConfirmDialog) dialog).dismiss();
    }
}
