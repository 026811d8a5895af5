package app.moneytransfer.actions;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS2;
import com.fennotro.money_transfer.aeps.instant_pay.AEPSMenu;

/**
 * Opens the AEPS menu (cash withdrawal, balance enquiry, mini statement) from the second AePS
 * screen, passing no extras.
 */
public final class Aeps2AepsOpener implements View.OnClickListener {
    public final MoneyTransferAEPS2 activity;

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(activity, AEPSMenu.class);
        activity.startActivity(intent);
    }

    public Aeps2AepsOpener(MoneyTransferAEPS2 activity) {
        this.activity = activity;
    }
}
