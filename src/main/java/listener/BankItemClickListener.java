package listener;

import android.view.View;
import android.widget.AdapterView;

import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSAddBeneficiary;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikAddBeneficiary;

/**
 * Puts the id of the bank picked from the bank suggestions into the form's bank id view, which
 * the form checks against the loaded banks when it submits.
 */
public final class BankItemClickListener implements AdapterView.OnItemClickListener {

    public final TeldevikAEPSAddBeneficiary activity;

    public BankItemClickListener(TeldevikAEPSAddBeneficiary activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TeldevikAddBeneficiary.Bank bank = (TeldevikAddBeneficiary.Bank) parent.getItemAtPosition(position);
        activity.bankIdView.setText(bank.bankId);
    }
}
