package com.fennotro.profile;

import app.dialog.ConfirmDialog;
import app.dialog.base.DialogHost;


/* Action listener that closes the given ConfirmDialog once its button is pressed
 */
public final class ActionHandler implements ConfirmDialog.DialogActionListener {

    @Override
    public final void onAction(final DialogHost host) {
        // The host must be a ConfirmDialog; any other DialogHost throws ClassCastException here.
        ConfirmDialog dialog = (ConfirmDialog) host;
        dialog.dismiss();
    }
}
