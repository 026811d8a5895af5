/*
 * Click handler for a button on a DTHActivity dialog. It closes that dialog and then opens the
 * AddMoney screen on top of the activity.
 */
package app.recharge.listeners;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.DTHActivity;
import com.fennotro.wallet.AddMoney;

public final class AddMoneyClickListener implements View.OnClickListener {
    /**
     * The activity serves as the Context for the Intent and is also the one that starts it.
     */
    public final DTHActivity activity;
    public final AlertDialog dialog;

    public AddMoneyClickListener(DTHActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The dialog is closed before the new screen starts, so it is already gone when the user
        // comes back to DTHActivity.
        dialog.dismiss();
        Intent intent = new Intent(activity, AddMoney.class);
        activity.startActivity(intent);
    }
}
