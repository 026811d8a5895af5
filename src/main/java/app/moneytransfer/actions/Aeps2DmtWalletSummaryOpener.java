package app.moneytransfer.actions;

import android.content.Intent;
import android.view.View;

import android.app.Activity;
import com.fennotro.money_transfer.dmt.DMTWalletSummary;

/**
 * Opens the DMT wallet summary screen from a banking screen, passing no extras.
 */
public final class Aeps2DmtWalletSummaryOpener implements View.OnClickListener {
    public final Activity activity;

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(activity, DMTWalletSummary.class);
        activity.startActivity(intent);
    }

    public Aeps2DmtWalletSummaryOpener(Activity activity) {
        this.activity = activity;
    }
}
