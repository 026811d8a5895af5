/*
 * Dismisses the host dialog; the error-list dialog uses it for its OK button.
 */
package com.fennotro.profile;

import app.dialog.BaseDialog;
import app.dialog.base.DialogHost;

public final class DialogOkAction implements BaseDialog.DialogActionListener {
    @Override
    public final void onAction(DialogHost host) {
        ((BaseDialog) host).dismiss();
    }
}
