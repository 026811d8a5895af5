package app.moneytransfer.actions;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransfer;
import com.fennotro.money_transfer.MoneyTransferAEPS2;
import com.fennotro.other_services.FundTransfer;

public final class FundTransferOpener implements View.OnClickListener {
    public final Activity activity;

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(activity, FundTransfer.class);
        // The credit and debit flags are read from the banking screen at click time (the fifth and
        // sixth service flags). The DMT wallet flag is always true.
        if (activity instanceof MoneyTransferAEPS2) {
            intent.putExtra("is_credit", ((MoneyTransferAEPS2) activity).canTransfer);
            intent.putExtra("is_debit", ((MoneyTransferAEPS2) activity).canTransferSecond);
        } else {
            intent.putExtra("is_credit", ((MoneyTransfer) activity).dmtEnabled);
            intent.putExtra("is_debit", ((MoneyTransfer) activity).fundTransferEnabled);
        }
        intent.putExtra("is_dmt_wallet", true);
        activity.startActivity(intent);
    }

    public FundTransferOpener(MoneyTransfer activity) {
        this.activity = activity;
    }

    public FundTransferOpener(MoneyTransferAEPS2 activity) {
        this.activity = activity;
    }
}
