/*
 * Fills in the bank id when a bank is picked from the add-beneficiary bank suggestions. The
 * clicked position is looked up in the bank input's own adapter, and that Bank's bankId is copied
 * into the bank-id view.
 */
package com.fennotro.money_transfer.dmt.teldevik;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

public final class TeldevikAddBeneficiaryItemListener implements AdapterView.OnItemClickListener {
    public final TeldevikAddBeneficiary addBeneficiary;

    public TeldevikAddBeneficiaryItemListener(TeldevikAddBeneficiary addBeneficiary) {
        this.addBeneficiary = addBeneficiary;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        TeldevikAddBeneficiary.Bank bank = (TeldevikAddBeneficiary.Bank) this.addBeneficiary.bankInput.getAdapter().getItem(i);
        this.addBeneficiary.bankIdView.setText(bank.bankId);
    }
}
