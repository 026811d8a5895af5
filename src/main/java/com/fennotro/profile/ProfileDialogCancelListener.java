package com.fennotro.profile;

import dialog.ConfirmDialog;
import ui.DialogHost;

/**
 * Cancel button action. It only dismisses the dialog.
 */
public final class ProfileDialogCancelListener implements ConfirmDialog.DialogActionListener {
    @Override
    public final void onAction(DialogHost dialogHost) {
        ((ConfirmDialog) dialogHost).dismiss();
    }
}
