/*
 * Confirm-dialog action that only dismisses the dialog, used as the transfer confirmation's No
 * button.
 */
package com.fennotro.money_transfer.dmt;

import app.dialog.ConfirmDialog;
import app.dialog.base.DialogHost;


public final class DialogDismissListener implements ConfirmDialog.DialogActionListener {
    @Override
    public void onAction(DialogHost dialogInterface) {
        ((ConfirmDialog) dialogInterface).dismiss();
    }
}
