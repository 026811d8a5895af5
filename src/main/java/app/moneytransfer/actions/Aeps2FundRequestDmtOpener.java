package app.moneytransfer.actions;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS2;
import com.fennotro.wallet.FundRequest;

public final class Aeps2FundRequestDmtOpener implements View.OnClickListener {
    public final MoneyTransferAEPS2 activity;

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(activity, FundRequest.class);
        // Marks the request as DMT. FundRequestOpener opens the same screen without this flag.
        intent.putExtra("isDMT", true);
        activity.startActivity(intent);
    }

    public Aeps2FundRequestDmtOpener(MoneyTransferAEPS2 activity) {
        this.activity = activity;
    }
}
