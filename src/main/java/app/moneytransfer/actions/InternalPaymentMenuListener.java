/*
 * Each click builds and shows a new wallet transfer menu on the MoneyTransferAEPS screen. It
 * inflates internal_payment_transfer_menu and sets row visibility from
 * HomeActivity.serviceStatuses and the activity's showRechargeTransfer flag. It then attaches one
 * listener per row, each built with the same dialog.
 */
package app.moneytransfer.actions;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.HomeActivity;
import com.fennotro.data.ServiceStatus;
import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.shreerecharge.R;

import app.core.ViewUtils;

public final class InternalPaymentMenuListener implements View.OnClickListener {
    public final MoneyTransferAEPS activity;

    @Override
    public final void onClick(View v) {
        MoneyTransferAEPS activity = this.activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View menuView = LayoutInflater.from(activity).inflate(R.layout.internal_payment_transfer_menu, null);
        RoundRectView rechargeLayout = menuView.findViewById(R.id.recharge_layout);
        RoundRectView dmtLayout = menuView.findViewById(R.id.dmt_layout);
        RoundRectView aepsLayout = menuView.findViewById(R.id.aeps_layout);
        // The recharge and DMT rows both need the DMT service on, and the recharge row also needs
        // showRechargeTransfer. For example, with DMT on and the flag false, only the DMT row of
        // the two is shown.
        if (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses)) {
            if (activity.showRechargeTransfer) {
                rechargeLayout.setVisibility(View.VISIBLE);
            } else {
                rechargeLayout.setVisibility(View.GONE);
            }
            dmtLayout.setVisibility(View.VISIBLE);
        } else {
            rechargeLayout.setVisibility(View.GONE);
            dmtLayout.setVisibility(View.GONE);
        }
        // The AePS row depends only on its own service status and ignores the DMT check above.
        if (ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)) {
            aepsLayout.setVisibility(View.VISIBLE);
        } else {
            aepsLayout.setVisibility(View.GONE);
        }
        builder.setView(menuView);
        AlertDialog dialog = builder.create();
        // Color 0 is fully transparent, so only the shapes of the inflated layout are visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();
        rechargeLayout.setOnClickListener(new InternalTransferToMainOpener(activity, dialog));
        dmtLayout.setOnClickListener(new InternalTransferToOtherOpener(activity, dialog));
        aepsLayout.setOnClickListener(new InternalTransferAepsOpener(activity, dialog));
        ViewUtils.applyClickEffect(rechargeLayout, dmtLayout, aepsLayout);
    }

    public InternalPaymentMenuListener(MoneyTransferAEPS activity) {
        this.activity = activity;
    }
}
