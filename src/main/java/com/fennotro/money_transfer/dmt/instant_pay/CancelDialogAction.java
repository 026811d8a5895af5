/*
 * Dismisses the hosting ConfirmDialog and does nothing else; the transfer confirmation's No button
 * uses this action.
 */
package com.fennotro.money_transfer.dmt.instant_pay;

import app.dialog.ConfirmDialog;
import app.dialog.base.DialogHost;


public final class CancelDialogAction implements ConfirmDialog.DialogActionListener {
    @Override
    public final void onAction(DialogHost host) {
        ((ConfirmDialog) host).dismiss();
    }
}
