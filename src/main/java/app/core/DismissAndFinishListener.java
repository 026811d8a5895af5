/*
 * A click listener that dismisses the given dialog and also finishes the host activity, but only
 * when that activity is a UpiGatewayOrder.
 */
package app.core;

import android.app.Activity;
import android.view.View;

import com.fennotro.payment_gateway.upi_gateway.UpiGatewayOrder;
import androidx.appcompat.app.AlertDialog;

public final class DismissAndFinishListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final Activity activity;

    public DismissAndFinishListener(AlertDialog dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        // Any other activity stays open, and only the dialog goes away.
        if (activity instanceof UpiGatewayOrder) {
            activity.finish();
        }
    }

}
