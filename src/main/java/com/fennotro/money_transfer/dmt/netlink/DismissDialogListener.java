/*
 * Confirm-dialog action that casts its host to ConfirmDialog and dismisses it, doing nothing else.
 */
package com.fennotro.money_transfer.dmt.netlink;

import app.dialog.ConfirmDialog;
import app.dialog.base.DialogHost;



public final class DismissDialogListener implements ConfirmDialog.DialogActionListener {
    @Override
    public void onAction(DialogHost dialogHost) {
        ((ConfirmDialog) dialogHost).dismiss();
    }
}
