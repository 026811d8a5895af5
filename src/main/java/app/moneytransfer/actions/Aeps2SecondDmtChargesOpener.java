/*
 * Opens DMTCharges from the MoneyTransferAEPS2 screen with isSecondDMT set to true, which is its
 * only difference from Aeps2DmtChargesOpener.
 */
package app.moneytransfer.actions;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS2;
import com.fennotro.money_transfer.dmt.DMTCharges;

public final class Aeps2SecondDmtChargesOpener implements View.OnClickListener {
    public final MoneyTransferAEPS2 activity;

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(activity, DMTCharges.class);
        // The extra is a boolean; without it, the intent would match the one Aeps2DmtChargesOpener
        // sends.
        intent.putExtra("isSecondDMT", true);
        activity.startActivity(intent);
    }

    public Aeps2SecondDmtChargesOpener(MoneyTransferAEPS2 activity) {
        this.activity = activity;
    }
}
