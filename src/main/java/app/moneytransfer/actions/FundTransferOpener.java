package app.moneytransfer.actions;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransfer;
import com.fennotro.other_services.FundTransfer;

public final class FundTransferOpener implements View.OnClickListener {
    public final MoneyTransfer activity;

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(activity, FundTransfer.class);
        // The credit and debit flags are read from the activity at click time (the fifth and sixth
        // service flags). The DMT wallet flag is always true.
        intent.putExtra("is_credit", activity.dmtEnabled);
        intent.putExtra("is_debit", activity.fundTransferEnabled);
        intent.putExtra("is_dmt_wallet", true);
        activity.startActivity(intent);
    }

    public FundTransferOpener(MoneyTransfer activity) {
        this.activity = activity;
    }
}
