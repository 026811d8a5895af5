package listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.services.Service;

/**
 * OK button of the receipt the dynamic service screen shows after a submitted request: closes the
 * receipt and leaves the screen.
 */
public final class ReceiptOkListener implements View.OnClickListener {
    public final Service activity;
    public final AlertDialog dialog;

    public ReceiptOkListener(Service activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Dismiss before finish so the dialog closes while its activity is alive.
        dialog.dismiss();
        activity.finish();
    }
}
