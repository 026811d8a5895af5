/*
 * On click, closes the given dialog and then finishes the Electricity activity, so one tap removes
 * both the dialog and the screen beneath it.
 */
package app.recharge.listeners;

import android.view.View;

import com.fennotro.recharge.Electricity;
import androidx.appcompat.app.AlertDialog;

public final class ElectricityCloseClickListener implements View.OnClickListener {
    public final Electricity electricity;
    public final AlertDialog dialog;

    public ElectricityCloseClickListener(
            Electricity electricity,
            AlertDialog dialog
    ) {
        this.electricity = electricity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        electricity.finish();
    }
}
