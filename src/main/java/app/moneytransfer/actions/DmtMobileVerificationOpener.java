package app.moneytransfer.actions;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.money_transfer.dmt.DMTMobileVerification;

/**
 * Opens the DMT mobile verification screen from the first AePS screen, passing no extras.
 */
public final class DmtMobileVerificationOpener implements View.OnClickListener {
    public final MoneyTransferAEPS activity;

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(activity, DMTMobileVerification.class);
        activity.startActivity(intent);
    }

    public DmtMobileVerificationOpener(MoneyTransferAEPS activity) {
        this.activity = activity;
    }
}
