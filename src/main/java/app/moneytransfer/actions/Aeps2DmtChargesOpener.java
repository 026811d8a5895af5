/*
 * Starts DMTCharges from any Activity with a bare intent; unlike Aeps2SecondDmtChargesOpener, it
 * sets no isSecondDMT extra and has no dialog to close.
 */
package app.moneytransfer.actions;

import android.content.Intent;
import android.view.View;

import android.app.Activity;
import com.fennotro.money_transfer.dmt.DMTCharges;

public final class Aeps2DmtChargesOpener implements View.OnClickListener {
    public final Activity activity;

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(activity, DMTCharges.class);
        activity.startActivity(intent);
    }

    public Aeps2DmtChargesOpener(Activity activity) {
        this.activity = activity;
    }
}
