package app.moneytransfer.actions;

import android.content.Intent;
import android.view.View;

import android.app.Activity;
import com.fennotro.money_transfer.dmt.DMTMyEarning;

/**
 * Opens the DMT earnings screen from a banking screen, passing no extras.
 */
public final class Aeps2DmtEarningOpener implements View.OnClickListener {
    public final Activity activity;

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(activity, DMTMyEarning.class);
        activity.startActivity(intent);
    }

    public Aeps2DmtEarningOpener(Activity activity) {
        this.activity = activity;
    }
}
