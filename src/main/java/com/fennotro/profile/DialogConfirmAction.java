/*
 * Confirming only dismisses the host dialog, which must be a BaseDialog for the cast to succeed.
 */
package com.fennotro.profile;

import app.dialog.BaseDialog;
import app.dialog.base.DialogHost;

public final class DialogConfirmAction implements BaseDialog.DialogActionListener {
    @Override
    public final void onAction(DialogHost host) {
        ((BaseDialog) host).dismiss();
    }
}
