package com.fennotro.money_transfer.dmt.instant_pay;

import uf.ConfirmDialog;
import vf.DialogHost;

/**
 * Used for the No button; it only closes the dialog.
 */
public final class CancelDialogAction implements ConfirmDialog.DialogActionListener {
    @Override
    public final void onClick(DialogHost host) {
        ((ConfirmDialog) host).dismiss();
    }
}
