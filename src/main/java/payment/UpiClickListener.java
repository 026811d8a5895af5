package payment;

import android.app.AlertDialog;
import android.view.View;

import app.core.ApiUrls;
import app.payment.response.ServerResponseHandler;

import com.fennotro.services.ServiceConfirm;

/**
 * UPI option of the payment menu on the service confirmation screen. Closes the menu and asks the
 * backend for a UPI payment link for the same request (the parameters the wallet payment would
 * send). ServerResponseHandler opens the link in a UPI app and reports a completed payment back to
 * the screen through onSelected.
 */
public final class UpiClickListener implements View.OnClickListener {

    public final ServiceConfirm confirm;
    public final AlertDialog dialog;

    public UpiClickListener(ServiceConfirm confirm, AlertDialog dialog) {
        this.confirm = confirm;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        new ServerResponseHandler(confirm, confirm, ApiUrls.RECHARGE_URL, confirm.buildParams(), confirm).execute();
    }
}
