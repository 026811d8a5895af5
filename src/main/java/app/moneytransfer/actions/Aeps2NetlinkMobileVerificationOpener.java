package app.moneytransfer.actions;

import android.content.Intent;
import android.view.View;

import android.app.Activity;
import com.fennotro.money_transfer.dmt.netlink.NetlinkMobileVerification;

/**
 * Opens the other DMT mobile verification screen reachable from a banking screen, passing no
 * extras.
 */
public final class Aeps2NetlinkMobileVerificationOpener implements View.OnClickListener {
    public final Activity activity;

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(activity, NetlinkMobileVerification.class);
        activity.startActivity(intent);
    }

    public Aeps2NetlinkMobileVerificationOpener(Activity activity) {
        this.activity = activity;
    }
}
