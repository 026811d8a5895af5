/*
 * Closes the dialog it is given, which has to be a ConfirmDialog because onAction casts it.
 */
package com.fennotro.money_transfer.dmt.netlink;

import app.dialog.ConfirmDialog;
import app.dialog.base.DialogHost;



public final class DismissAction implements ConfirmDialog.DialogActionListener {
    @Override
    public final void onAction(DialogHost dialog) {
        ((ConfirmDialog) dialog).dismiss();
    }
}
