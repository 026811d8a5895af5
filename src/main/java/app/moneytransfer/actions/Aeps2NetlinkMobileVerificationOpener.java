package app.moneytransfer.actions;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS2;
import com.fennotro.money_transfer.dmt.netlink.NetlinkMobileVerification;

/**
 * Opens the other DMT mobile verification screen reachable from the second AePS screen, passing no
 * extras.
 */
public final class Aeps2NetlinkMobileVerificationOpener implements View.OnClickListener {
    public final MoneyTransferAEPS2 activity;

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(activity, NetlinkMobileVerification.class);
        activity.startActivity(intent);
    }

    public Aeps2NetlinkMobileVerificationOpener(MoneyTransferAEPS2 activity) {
        this.activity = activity;
    }
}
