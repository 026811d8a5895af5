/*
 * Dismisses the dialog host when this action fires; a host that is not a BaseDialog makes the cast
 * throw ClassCastException.
 */
package com.fennotro.profile;

import app.dialog.BaseDialog;
import app.dialog.base.DialogHost;

public final class DialogCancelAction implements BaseDialog.DialogActionListener {
    @Override
    public final void onAction(DialogHost host) {
        ((BaseDialog) host).dismiss();
    }
}
