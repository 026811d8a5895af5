package com.fennotro.profile;

import dialog.ConfirmDialog;
import host.DialogHost;

/**
 * Cancel action for the decryption-failure dialog, which only dismisses it.
 */
public final class DecryptErrorCancelListener implements ConfirmDialog.DialogActionListener {
    @Override
    public void onClick(DialogHost dialog) {
        ((ConfirmDialog) dialog).dismiss();
    }
}
