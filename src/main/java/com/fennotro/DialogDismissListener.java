/*
 * Dialog button action that casts the host to ConfirmDialog and dismisses it.
 */
package com.fennotro;

import app.dialog.ConfirmDialog;
import app.dialog.base.DialogHost;


public final class DialogDismissListener implements ConfirmDialog.DialogActionListener {

    @Override
    public final void onAction(DialogHost dialogHost) {
        ((ConfirmDialog) dialogHost).dismiss();
    }
}
