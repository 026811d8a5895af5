/*
 * Confirm-dialog action that only dismisses the dialog; AEPSSettlement uses it for its "no"
 * button.
 */
package com.fennotro.money_transfer.aeps.instant_pay;

import app.dialog.ConfirmDialog;
import app.dialog.base.DialogHost;



public final class CancelAction implements ConfirmDialog.DialogActionListener {
    @Override
    public final void onAction(DialogHost dialogHost) {
        ((ConfirmDialog) dialogHost).dismiss();
    }
}
