/*
 * The neutral action does nothing beyond dismissing its host, which must be a BaseDialog.
 */
package com.fennotro.profile;

import app.dialog.BaseDialog;
import app.dialog.base.DialogHost;

public final class DialogNeutralAction implements BaseDialog.DialogActionListener {
    @Override
    public final void onAction(DialogHost host) {
        ((BaseDialog) host).dismiss();
    }
}
