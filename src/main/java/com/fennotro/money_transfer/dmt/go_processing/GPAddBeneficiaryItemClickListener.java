package com.fennotro.money_transfer.dmt.go_processing;

import android.view.View;
import android.widget.AdapterView;

import app.bank.BankItem;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Copies the bank id and bank code (the bank's IFSC) of the bank picked in the bank-name list into their own fields.
 */
public final class GPAddBeneficiaryItemClickListener implements AdapterView.OnItemClickListener {
    public final GPAddBeneficiary beneficiary;

    public GPAddBeneficiaryItemClickListener(GPAddBeneficiary beneficiary) {
        this.beneficiary = beneficiary;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        // i is the position in the adapter's current list, so the item is read from the adapter.
        BankItem bankItem = (BankItem) beneficiary.bankNameField.getAdapter().getItem(i);
        beneficiary.bankIdView.setText(bankItem.bankId);
        beneficiary.bankCodeField.setText(bankItem.ifsc);
    }
}
