/*
 * Closes the hosting ConfirmDialog; it is wired to the OK button of Profile1ResponseListener's
 * error-list dialog.
 */
package com.fennotro.profile;

import app.dialog.ConfirmDialog;
import app.dialog.base.DialogHost;


public final class ProfileDialogOkListener implements ConfirmDialog.DialogActionListener {
    @Override
    public final void onAction(DialogHost dialogHost) {
        ((ConfirmDialog) dialogHost).dismiss();
    }
}
