/*
 * Opens the delete confirmation for one beneficiary row when its delete button is tapped. It
 * builds a two-button ConfirmDialog from string and icon resources. Delete carries a
 * ConfirmDeleteListener bound to this listener, so the confirm step can reach the adapter and this
 * row's code view. Cancel only dismisses the dialog.
 */
package com.fennotro.money_transfer.dmt.instant_pay;

import android.view.View;
import android.widget.TextView;

import com.fennotro.shreerecharge.R;


import app.request.RequestConfig;
import app.dialog.ConfirmDialog;

public final class DeleteClickListener implements View.OnClickListener {
    public final INSTPayBeneficiaries.BeneficiaryAdapter adapter;

    /**
     * Row view showing the beneficiary code; it is read when the delete is confirmed, not when the
     * button is tapped.
     */
    public final TextView beneficiaryCodeView;

    @Override
    public void onClick(View v) {
        String title = adapter.owner.getResources().getString(R.string.confirmation), message = adapter.owner.getResources().getString(R.string.are_you_sure_you_want_to_delete);
        String deleteLabel = adapter.owner.getResources().getString(R.string.delete);
        RequestConfig deleteButton = new RequestConfig(deleteLabel, R.drawable.ic_baseline_delete_24, new ConfirmDeleteListener(DeleteClickListener.this));

        String cancelLabel = adapter.owner.getResources().getString(R.string.cancel);
        RequestConfig cancelButton = new RequestConfig(cancelLabel, R.drawable.ic_baseline_close_24, new CancelDialogListener());

        ConfirmDialog baseConfirmDialog = new ConfirmDialog(adapter.owner, title, message, false, deleteButton, cancelButton);
        baseConfirmDialog.show();
    }

    public DeleteClickListener(INSTPayBeneficiaries.BeneficiaryAdapter adapter, TextView beneficiaryCodeView) {
        this.adapter = adapter;
        this.beneficiaryCodeView = beneficiaryCodeView;
    }
}
