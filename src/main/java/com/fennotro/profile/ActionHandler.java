package com.fennotro.profile;

import dialogs.ConfirmDialog;
import hosts.DialogHost;

/* Action listener that confirms the given ConfirmDialog
 */
public final class ActionHandler implements ConfirmDialog.DialogActionListener {

    @Override
    public final void onAction(final DialogHost host) {
        // The host must be a ConfirmDialog; any other DialogHost throws ClassCastException here.
        ConfirmDialog dialog = (ConfirmDialog) host;
        dialog.confirm();
    }
}
