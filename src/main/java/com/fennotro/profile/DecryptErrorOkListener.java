package com.fennotro.profile;

import dialog.ConfirmDialog;
import host.DialogHost;

/**
 * OK action for the decryption-failure dialog, which only dismisses it.
 */
public final class DecryptErrorOkListener implements ConfirmDialog.DialogActionListener {
    @Override
    public void onClick(DialogHost dialog) {
        ((ConfirmDialog) dialog).dismiss();
    }
}
