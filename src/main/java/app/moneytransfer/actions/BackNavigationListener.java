/*
 * Routes a view click to MoneyTransferAEPS.onBackPressed, so the button takes the same path as the
 * back action on that screen.
 */
package app.moneytransfer.actions;

import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS;

public final class BackNavigationListener implements View.OnClickListener {
    public final MoneyTransferAEPS activity;

    @Override
    public final void onClick(View v) {
        activity.onBackPressed();
    }

    public BackNavigationListener(MoneyTransferAEPS activity) {
        this.activity = activity;
    }
}
