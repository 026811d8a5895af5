/*
 * Fills the add-beneficiary form when a bank is picked from its suggestion list. The picked
 * BankItem's bank id and IFSC are copied into the form, and two of its flags decide whether the
 * verification layout and the IFSC-required view are shown.
 */
package com.fennotro.money_transfer.dmt;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.bank.BankItem;
import com.google.android.material.textfield.TextInputEditText;


public final class DMTAddBeneficiaryItemClickListener implements AdapterView.OnItemClickListener {
            public final DMTAddBeneficiary beneficiary;

        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item is read from the bank input's own adapter at the clicked position, so it
            // matches the list the user actually saw.
            BankItem item = (BankItem) beneficiary.bankInput.getAdapter().getItem(position);
            beneficiary.bankIdView.setText(item.bankId);
           beneficiary.ifscInput.setText(item.ifsc);
            // Each flag is a string compared with "1". Any other value, including "0" or an empty
            // string, hides the matching view, so both views are set on every click whatever the
            // previous choice was.
            if (item.verificationRequired.equals("1")) {
                beneficiary.verificationLayout.setVisibility(View.VISIBLE);
            } else {
                beneficiary.verificationLayout.setVisibility(View.GONE);
            }
            if (item.ifscRequired.equals("1")) {
                beneficiary.ifscRequiredView.setVisibility(View.VISIBLE);
            } else {
               beneficiary.ifscRequiredView.setVisibility(View.GONE);
            }
        }

    public DMTAddBeneficiaryItemClickListener(DMTAddBeneficiary beneficiary) {
        this.beneficiary = beneficiary;
    }
}
