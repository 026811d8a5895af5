/*
 * Dismisses the host dialog; the decryption-error dialog uses it for its OK button.
 */
package com.fennotro.profile;

import app.dialog.BaseDialog;
import app.dialog.base.DialogHost;

public final class DialogDismissAction implements BaseDialog.DialogActionListener {
    @Override
    public final void onAction(DialogHost host) {
        ((BaseDialog) host).dismiss();
    }
}
