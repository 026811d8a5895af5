/*
 * Handles a button in a dialog shown over DTHActivity. It dismisses that dialog and then starts
 * the CollectPayRequest screen from the same activity.
 */
package app.recharge.listeners;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.DTHActivity;
import com.fennotro.wallet.CollectPayRequest;

public final class CollectPayRequestClickListener implements View.OnClickListener {
    /**
     * This activity builds the Intent and also launches it.
     */
    public final DTHActivity activity;
    public final AlertDialog dialog;

    public CollectPayRequestClickListener(DTHActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The dialog is dismissed first, so it is not still showing when the user returns from the
        // request screen.
        dialog.dismiss();
        Intent intent = new Intent(activity, CollectPayRequest.class);
        activity.startActivity(intent);
    }
}
