/*
 * Runs a confirmed beneficiary delete. It closes the dialog, stores the row's code as the
 * adapter's selected code, and sends that code encrypted as "id" to the delete endpoint. The
 * adapter is passed as the listener, and its onResult handles the reply.
 */
package com.fennotro.money_transfer.dmt.instant_pay;


import app.core.ApiCall;
import app.core.AppUtils;

import java.util.HashMap;
import app.core.ApiUrls;
import app.dialog.ConfirmDialog;
import app.dialog.base.DialogHost;
import app.util.InputUtils;



public final class ConfirmDeleteListener implements ConfirmDialog.DialogActionListener {

    public final DeleteClickListener deleteListener;

    @Override
    public void onAction(DialogHost view) {
        final ConfirmDialog baseConfirmDialog = (ConfirmDialog) view;
        baseConfirmDialog.dismiss();

        // The code is read from the row's TextView, so it is whatever getView last put there.
        deleteListener.adapter.selectedCode = InputUtils.getTextValue(deleteListener.beneficiaryCodeView);
        HashMap<String, String> map = new HashMap<>();
        map.put("id", AppUtils.encrypt(deleteListener.adapter.selectedCode));
        new ApiCall(deleteListener.adapter.owner, deleteListener.adapter.owner, ApiUrls.DELETE_BENEFICIARY, map, deleteListener.adapter, true).send();
    }

    public ConfirmDeleteListener(DeleteClickListener deleteListener) {
        this.deleteListener = deleteListener;
    }
}
