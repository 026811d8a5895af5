/*
 * Dialog action that only closes the ConfirmDialog it is attached to, used for the negative
 * button.
 */
package com.fennotro.money_transfer;

import app.dialog.ConfirmDialog;
import app.dialog.base.DialogHost;



public final class DialogDismissListener implements ConfirmDialog.DialogActionListener {
    @Override
    public final void onAction(DialogHost dialogHost) {
        ((ConfirmDialog) dialogHost).dismiss();
    }
}
