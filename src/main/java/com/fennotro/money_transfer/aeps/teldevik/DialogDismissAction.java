/*
 * Closes the ConfirmDialog it is handed, as a button callback whose only job is dismissing that
 * dialog.
 */
package com.fennotro.money_transfer.aeps.teldevik;

import app.dialog.ConfirmDialog;
import app.dialog.base.DialogHost;


public final class DialogDismissAction implements ConfirmDialog.DialogActionListener {

    @Override
    public final void onAction(DialogHost dialog) {
        ((ConfirmDialog) dialog).dismiss();
    }

}
