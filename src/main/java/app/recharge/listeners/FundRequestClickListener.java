/*
 * Button handler for a DTHActivity dialog. It dismisses the dialog and then opens the FundRequest
 * screen from that activity.
 */
package app.recharge.listeners;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.DTHActivity;
import com.fennotro.wallet.FundRequest;

public final class FundRequestClickListener implements View.OnClickListener {
    /**
     * This activity provides the Context for the Intent and also starts it.
     */
    public final DTHActivity activity;
    public final AlertDialog dialog;

    public FundRequestClickListener(DTHActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The dialog is closed before the launch, so it is no longer shown when the user returns.
        dialog.dismiss();
        Intent intent = new Intent(activity, FundRequest.class);
        activity.startActivity(intent);
    }
}
