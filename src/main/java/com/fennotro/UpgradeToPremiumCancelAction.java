/*
 * Dismisses the given dialog and does nothing else; it serves as the upgrade confirmation's Cancel
 * button.
 */
package com.fennotro;

import app.dialog.BaseDialog;
import app.dialog.base.DialogHost;


public final class UpgradeToPremiumCancelAction implements BaseDialog.DialogActionListener {
    @Override
    public final void onAction(DialogHost dialog) {
        ((BaseDialog) dialog).dismiss();
    }
}
