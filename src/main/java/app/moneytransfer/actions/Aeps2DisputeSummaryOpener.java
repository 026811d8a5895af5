package app.moneytransfer.actions;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS2;
import com.fennotro.other_services.DisputeSummary;

public final class Aeps2DisputeSummaryOpener implements View.OnClickListener {
    public final MoneyTransferAEPS2 activity;

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(activity, DisputeSummary.class);
        // Opens the dispute summary with the DMT flag set, from the second AePS screen.
        intent.putExtra("isDMT", true);
        activity.startActivity(intent);
    }

    public Aeps2DisputeSummaryOpener(MoneyTransferAEPS2 activity) {
        this.activity = activity;
    }
}
