package listener;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.bank.BankItem;

import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSAddBeneficiary;
import com.fennotro.money_transfer.dmt.netlink.NetlinkAddBeneficiary;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikAddBeneficiary;

/**
 * Puts the id of the bank picked from the bank suggestions into the form's bank id view, which
 * the form checks against the loaded banks when it submits.
 */
public final class BankItemClickListener implements AdapterView.OnItemClickListener {

    public final TextView bankIdView;

    public BankItemClickListener(TeldevikAEPSAddBeneficiary activity) {
        this.bankIdView = activity.bankIdView;
    }

    public BankItemClickListener(NetlinkAddBeneficiary activity) {
        this.bankIdView = activity.bankIdView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The Teldevik AEPS form lists Teldevik's banks, the Netlink form the shared BankItem.
        Object bank = parent.getItemAtPosition(position);
        bankIdView.setText(bank instanceof BankItem ? ((BankItem) bank).bankId : ((TeldevikAddBeneficiary.Bank) bank).bankId);
    }
}
