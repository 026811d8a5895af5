package app.moneytransfer.actions;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS2;
import com.fennotro.other_services.FundTransfer;

public final class FundTransferOpener implements View.OnClickListener {
    public final MoneyTransferAEPS2 activity;

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(activity, FundTransfer.class);
        // The credit and debit flags are read from the activity at click time. The DMT wallet flag
        // is always true.
        intent.putExtra("is_credit", activity.isCredit);
        intent.putExtra("is_debit", activity.isDebit);
        intent.putExtra("is_dmt_wallet", true);
        activity.startActivity(intent);
    }

    public FundTransferOpener(MoneyTransferAEPS2 activity) {
        this.activity = activity;
    }
}
