/*
 * When a bank is picked from the transfer screen's bank name dropdown, copies that entry's key
 * into the bank id view.
 */
package app.ui.eko;

import android.view.View;
import android.widget.AdapterView;

import app.core.SelectableItem;

import com.fennotro.money_transfer.aeps.eko.EkoOfflineBankTransfer;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

public final class EkoBankItemClickListener implements AdapterView.OnItemClickListener {

    public final EkoOfflineBankTransfer transfer;

    public EkoBankItemClickListener(EkoOfflineBankTransfer transfer) {
        this.transfer = transfer;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read from bankNameInput's own adapter at the clicked position. Every entry
        // there must be a SelectableItem, or the cast throws ClassCastException.
        SelectableItem bank = (SelectableItem) transfer.bankNameInput.getAdapter().getItem(position);
        transfer.bankIdView.setText(bank.key);
    }
}
