/*
 * Confirm-dialog action that only closes the dialog it is attached to.
 */
package com.fennotro.money_transfer.aeps;

import app.dialog.ConfirmDialog;
import app.dialog.base.DialogHost;



public final class DismissAction implements ConfirmDialog.DialogActionListener {
    @Override
    public final void onAction(DialogHost fragment) {
        ((ConfirmDialog) fragment).dismiss();
    }
}
