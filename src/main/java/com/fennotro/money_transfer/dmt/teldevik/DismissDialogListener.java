/*
 * Dialog action that only closes the ConfirmDialog it receives, used as the cancel button's action
 * in the delete confirmation.
 */
package com.fennotro.money_transfer.dmt.teldevik;

import app.dialog.ConfirmDialog;
import app.dialog.base.DialogHost;


public final class DismissDialogListener implements ConfirmDialog.DialogActionListener {
    @Override
    public void onAction(DialogHost dialogHost) {
        ((ConfirmDialog) dialogHost).dismiss();
    }
}
