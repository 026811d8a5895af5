/*
 * Action for the confirmation dialog's No button; it only dismisses the dialog.
 */
package com.fennotro.money_transfer.aeps.eko;

import app.dialog.BaseDialog;
import app.dialog.base.DialogHost;



public final class EkoOfflineBankTransferCancelListener implements BaseDialog.DialogActionListener {
    @Override
    public void onAction(DialogHost host) {
        ((BaseDialog) host).dismiss();
    }
}
