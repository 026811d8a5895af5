package app.core;

import android.app.Activity;
import android.view.View;

import com.fennotro.payment_gateway.upi_gateway.UpiGatewayOrder;

public final class DismissAndFinishListener implements View.OnClickListener {
    public final androidx.appcompat.app.b_2 dialog;
    public final Activity activity;

    public DismissAndFinishListener(androidx.appcompat.app.b_2 dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        // The dialog is always dismissed; the activity is finished only when it is a
        // UpiGatewayOrder.
        if (activity instanceof UpiGatewayOrder) {
            activity.finish();
        }
    }

}
