/*
 * Dialog action that only dismisses the dialog, by casting its host to ConfirmDialog.
 */
package com.fennotro.money_transfer.aeps;

import app.dialog.ConfirmDialog;
import app.dialog.base.DialogHost;

public final class DismissActionListener implements ConfirmDialog.DialogActionListener {
    @Override
    public final void onAction(DialogHost host) {
        ((ConfirmDialog) host).dismiss();
    }
}
