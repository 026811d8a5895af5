/*
 * Builds and shows a new settlement menu dialog on the MoneyTransferAEPS2 screen on every click.
 * It inflates settlement_menu and shows the DMT row only when the "DMT" status in
 * HomeActivity.serviceStatuses is on. It gives the recharge, DMT and bank rows listeners that all
 * hold the same dialog, so whichever row is tapped closes it first.
 */
package app.moneytransfer.actions;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.HomeActivity;
import com.fennotro.data.ServiceStatus;
import com.fennotro.money_transfer.MoneyTransferAEPS2;
import com.fennotro.shreerecharge.R;

import app.core.ViewUtils;

public final class Aeps2SettlementMenuListener implements View.OnClickListener {
    public final MoneyTransferAEPS2 activity;

    @Override
    public final void onClick(View v) {
        MoneyTransferAEPS2 activity = this.activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View menuView = LayoutInflater.from(activity).inflate(R.layout.settlement_menu, null);
        RoundRectView rechargeLayout = menuView.findViewById(R.id.recharge_layout);
        RoundRectView dmtLayout = menuView.findViewById(R.id.dmt_layout);
        RoundRectView bankLayout = menuView.findViewById(R.id.bank_layout);
        TextView tvRechargeWalletLabel = menuView.findViewById(R.id.tvRechargeWalletLabel);
        // The status is read at click time, so a change to the shared list takes effect the next
        // time the menu opens.
        if (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses)) {
            dmtLayout.setVisibility(View.VISIBLE);
        } else {
            dmtLayout.setVisibility(View.GONE);
        }
        builder.setView(menuView);
        AlertDialog dialog = builder.create();
        // Color 0 is fully transparent, so only the inflated layout's rounded rows are drawn,
        // without the default dialog background.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();
        rechargeLayout.setOnClickListener(new Aeps2RechargeWalletSettlementOpener(activity, dialog));
        dmtLayout.setOnClickListener(new Aeps2DmtWalletSettlementOpener(activity, dialog));
        bankLayout.setOnClickListener(new Aeps2ComingSoonListener(activity, dialog));
        ViewUtils.applyClickEffect(rechargeLayout, dmtLayout, bankLayout);
    }

    public Aeps2SettlementMenuListener(MoneyTransferAEPS2 activity) {
        this.activity = activity;
    }
}
