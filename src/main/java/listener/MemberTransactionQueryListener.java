/*
 * Turns a tap on the wallet summary list into a new screen: the tapped row's Wallet is read from
 * the adapter and passed to WalletSummaryDetails as the "Wallet" extra.
 */
package listener;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.fennotro.data.Wallet;
import com.fennotro.wallet.WalletSummary;
import com.fennotro.wallet.WalletSummaryDetails;

/**
 * Opens the details of the wallet ledger entry tapped in the wallet summary list.
 */
public final class MemberTransactionQueryListener implements AdapterView.OnItemClickListener {
    public final WalletSummary activity;

    public MemberTransactionQueryListener(WalletSummary activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The cast requires that the list's adapter hold Wallet objects.
        Wallet wallet = (Wallet) adapterView.getItemAtPosition(position);
        Intent intent = new Intent(activity, WalletSummaryDetails.class);
        intent.putExtra("Wallet", wallet);
        activity.startActivity(intent);
    }
}
