package com.fennotro.money_transfer.dmt;

import dialog.ConfirmDialog;
import dialoginterface.DialogHost;

/**
 * Dialog action that only dismisses the dialog.
 */
public final class DialogDismissListener implements ConfirmDialog.DialogActionListener {
    @Override
    public void onClick(DialogHost dialogInterface) {
        ((ConfirmDialog) dialogInterface).dismiss();
    }
}
