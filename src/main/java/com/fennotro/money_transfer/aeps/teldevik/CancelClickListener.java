/*
 * Dialog action that closes the dialog it belongs to by casting the host to BaseDialog and
 * dismissing it.
 */
package com.fennotro.money_transfer.aeps.teldevik;

import app.dialog.BaseDialog;
import app.dialog.base.DialogHost;

public final class CancelClickListener implements BaseDialog.DialogActionListener {

    @Override
    public final void onAction(DialogHost dialog) {
        ((BaseDialog) dialog).dismiss();
    }
}
