/*
 * Closes the dialog it is attached to by casting the host to ConfirmDialog and dismissing it;
 * nothing else happens.
 */
package com.fennotro.profile;

import app.dialog.ConfirmDialog;
import app.dialog.base.DialogHost;


public final class DecryptErrorCancelListener implements ConfirmDialog.DialogActionListener {
    @Override
    public void onAction(DialogHost dialog) {
        ((ConfirmDialog) dialog).dismiss();
    }
}
