/*
 * Closes a confirm dialog by casting the action's host to ConfirmDialog and dismissing it.
 */
package com.fennotro.ecommerce;

import app.dialog.ConfirmDialog;
import app.dialog.base.DialogHost;



public final class CancelDialogAction implements ConfirmDialog.DialogActionListener {

    @Override
    public void onAction(DialogHost host) {
        ConfirmDialog dialog = (ConfirmDialog) host;
        dialog.dismiss();
    }
}
