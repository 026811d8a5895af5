/*
 * Dialog action that closes the dialog it is given, treating that dialog as a ConfirmDialog.
 */
package com.fennotro;

import app.dialog.ConfirmDialog;
import app.dialog.base.DialogHost;


public final class DismissAction implements ConfirmDialog.DialogActionListener {

    @Override
    public void onAction(DialogHost dialog) {
        ((ConfirmDialog) dialog).dismiss();
    }
}
