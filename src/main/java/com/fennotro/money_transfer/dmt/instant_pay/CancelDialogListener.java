/*
 * Closes a confirmation dialog and does nothing else; DeleteClickListener uses it as the Cancel
 * button's handler.
 */
package com.fennotro.money_transfer.dmt.instant_pay;

import app.dialog.ConfirmDialog;
import app.dialog.base.DialogHost;



public final class CancelDialogListener implements ConfirmDialog.DialogActionListener {
    @Override
    public void onAction(DialogHost view) {
        final ConfirmDialog baseConfirmDialog = (ConfirmDialog) view;
        baseConfirmDialog.dismiss();
    }
}
