/*
 * Closes the dialog and opens the FundRequest wallet screen from the mobile recharge activity when
 * the attached view is clicked.
 */
package app.recharge.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.recharge.MobileActivity;
import com.fennotro.wallet.FundRequest;
import androidx.appcompat.app.AlertDialog;

public final class MobileFundRequestClickListener implements View.OnClickListener {

    public final MobileActivity activity;
    public final AlertDialog dialog;

    public MobileFundRequestClickListener(MobileActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Dismissed first so the dialog is not still showing over the mobile screen when the user
        // comes back.
        dialog.dismiss();
        Intent intent = new Intent(activity, FundRequest.class);
        activity.startActivity(intent);
    }
}
