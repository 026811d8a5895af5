package com.fennotro.money_transfer.dmt.teldevik;

import dialogs.ConfirmDialog;
import dialoghost.DialogHost;

/**
 * The "No" action of the transfer prompt. It only closes the dialog.
 */
public final class DismissDialogListener implements ConfirmDialog.DialogActionListener {

    @Override
    public final void onConfirm(DialogHost dialog) {
        ((ConfirmDialog) dialog).dismiss();
    }

}
