/*
 * Dialog action listener that casts its host to ConfirmDialog and dismisses it, doing nothing
 * else; used as a cancel button.
 */
package com.fennotro.money_transfer;

import app.dialog.ConfirmDialog;
import app.dialog.base.DialogHost;



public final class CancelClickListener implements ConfirmDialog.DialogActionListener {

    public CancelClickListener() {
    }

    @Override
    public final void onAction(DialogHost dialogHost) {
        ConfirmDialog dialog = (ConfirmDialog) dialogHost;
        dialog.dismiss();
    }
}
