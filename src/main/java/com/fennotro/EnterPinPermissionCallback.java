/*
 * Confirm action for the PIN screen's dialog: it closes the dialog and then calls
 * AppUtils.openAppSettings with the EnterPIN screen.
 */
package com.fennotro;

import app.core.AppUtils;
import app.dialog.ConfirmDialog;
import app.dialog.base.DialogHost;



public final class EnterPinPermissionCallback implements ConfirmDialog.DialogActionListener {

    public final EnterPIN pin;

    public EnterPinPermissionCallback(EnterPIN pin) {
        this.pin = pin;
    }

    @Override
    public final void onAction(DialogHost dialogHost) {
        // The host must be a ConfirmDialog, or this cast throws.
        ConfirmDialog dialog = (ConfirmDialog) dialogHost;
        dialog.dismiss();

        AppUtils.openAppSettings(pin);
    }
}
