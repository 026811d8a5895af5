/*
 * Click handler that closes the given dialog and, when the activity it was given is a
 * PaymentCountdown, finishes that activity as well.
 */
package app.core;

import android.app.Activity;
import android.view.View;

import com.fennotro.wallet.PaymentCountdown;
import androidx.appcompat.app.AlertDialog;

public final class DialogDismissListener implements View.OnClickListener {

    public final AlertDialog dialog;
    public final Activity activity;

    public DialogDismissListener(AlertDialog dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        // Any other activity stays open, so only the dialog goes away.
        if (activity instanceof PaymentCountdown) {
            activity.finish();
        }
    }
}
