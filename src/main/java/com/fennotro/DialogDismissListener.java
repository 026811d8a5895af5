package com.fennotro;

import dialog.ConfirmDialog;
import dialoghost.DialogHost;

/**
 * Dismisses the dialog on the cancel choice, with no other action.
 */
public final class DialogDismissListener implements ConfirmDialog.DialogActionListener {

    @Override
    public final void onAction(DialogHost dialogHost) {
        ((ConfirmDialog) dialogHost).dismissDialog();
    }
}
