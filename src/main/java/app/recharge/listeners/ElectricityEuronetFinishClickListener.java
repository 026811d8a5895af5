package app.recharge.listeners;

import android.view.View;

import com.fennotro.recharge.ElectricityEuronet;

/**
 * Closes the dialog and leaves the Euronet electricity screen.
 */
public final class ElectricityEuronetFinishClickListener implements View.OnClickListener {

    public final ElectricityEuronet euronet;
    public final androidx.appcompat.app.b_2 dialog;

    public ElectricityEuronetFinishClickListener(ElectricityEuronet euronet, androidx.appcompat.app.b_2 dialog) {
        this.euronet = euronet;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Dismiss before finish so the dialog closes while its activity is still alive.
        dialog.dismiss();
        euronet.finish();
    }
}
