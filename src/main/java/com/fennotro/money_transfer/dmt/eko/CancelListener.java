/*
 * Closes the ConfirmDialog it is given and does nothing else; any other host type fails the cast.
 */
package com.fennotro.money_transfer.dmt.eko;

import app.dialog.ConfirmDialog;
import app.dialog.base.DialogHost;


public final class CancelListener implements ConfirmDialog.DialogActionListener {
    @Override
    public final void onAction(DialogHost dialogHost) {
        ((ConfirmDialog) dialogHost).dismiss();
    }
}
