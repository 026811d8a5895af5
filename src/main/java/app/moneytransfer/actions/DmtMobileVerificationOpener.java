package app.moneytransfer.actions;

import android.content.Intent;
import android.view.View;

import android.app.Activity;
import com.fennotro.money_transfer.dmt.DMTMobileVerification;

/**
 * Opens the DMT mobile verification screen from a banking screen, passing no extras.
 */
public final class DmtMobileVerificationOpener implements View.OnClickListener {
    public final Activity activity;

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(activity, DMTMobileVerification.class);
        activity.startActivity(intent);
    }

    public DmtMobileVerificationOpener(Activity activity) {
        this.activity = activity;
    }
}
