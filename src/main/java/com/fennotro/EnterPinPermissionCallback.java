package com.fennotro;

import core.AppUtils;

import dialogs.ConfirmDialog;
import dialogbase.DialogHost;

public final class EnterPinPermissionCallback implements ConfirmDialog.DialogActionListener {

    public final EnterPIN pin;

    public EnterPinPermissionCallback(EnterPIN pin) {
        this.pin = pin;
    }

    @Override
    public final void onAction(DialogHost dialogHost) {
        ConfirmDialog dialog = (ConfirmDialog) dialogHost;
        dialog.dismiss();

        // The dialog is dismissed before the app's settings screen is opened.
        AppUtils.openAppSettings(pin);
    }
}
