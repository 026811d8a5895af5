/*
 * Dialog action that only dismisses the dialog it receives, after casting the host to BaseDialog.
 */
package com.fennotro;

import app.dialog.BaseDialog;
import app.dialog.base.DialogHost;

public final class AcknowledgeResultListener implements BaseDialog.DialogActionListener {
    @Override
    public void onAction(DialogHost dialog) {
        ((BaseDialog) dialog).dismiss();
    }
}
