/*
 * Closes the hosting ConfirmDialog; it is wired to the OK button of Profile1ResponseListener's
 * decryption-failure dialog.
 */
package com.fennotro.profile;

import app.dialog.ConfirmDialog;
import app.dialog.base.DialogHost;


public final class ProfileDialogDismissListener implements ConfirmDialog.DialogActionListener {
    @Override
    public final void onAction(DialogHost dialogHost) {
        ((ConfirmDialog) dialogHost).dismiss();
    }
}
