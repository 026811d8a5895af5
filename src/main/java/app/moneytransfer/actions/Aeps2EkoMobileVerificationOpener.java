package app.moneytransfer.actions;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS2;
import com.fennotro.money_transfer.dmt.eko.EkoMobileVerification;

/**
 * Opens one of the two DMT mobile verification screens reachable from the second AePS screen,
 * passing no extras.
 */
public final class Aeps2EkoMobileVerificationOpener implements View.OnClickListener {
    public final MoneyTransferAEPS2 activity;

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(activity, EkoMobileVerification.class);
        activity.startActivity(intent);
    }

    public Aeps2EkoMobileVerificationOpener(MoneyTransferAEPS2 activity) {
        this.activity = activity;
    }
}
