/*
 * Serves as the OK action of the server-error dialog after a profile update; it dismisses the
 * dialog.
 */
package com.fennotro.profile;

import app.dialog.ConfirmDialog;
import app.dialog.base.DialogHost;


public final class ErrorOkListener implements ConfirmDialog.DialogActionListener {
    @Override
    public void onAction(DialogHost dialog) {
        ((ConfirmDialog) dialog).dismiss();
    }
}
