package app.moneytransfer.actions;

import android.content.Intent;
import android.view.View;

import android.app.Activity;
import com.fennotro.money_transfer.dmt.eko.EkoMobileVerification;

/**
 * Opens one of the two DMT mobile verification screens reachable from a banking screen,
 * passing no extras.
 */
public final class Aeps2EkoMobileVerificationOpener implements View.OnClickListener {
    public final Activity activity;

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(activity, EkoMobileVerification.class);
        activity.startActivity(intent);
    }

    public Aeps2EkoMobileVerificationOpener(Activity activity) {
        this.activity = activity;
    }
}
