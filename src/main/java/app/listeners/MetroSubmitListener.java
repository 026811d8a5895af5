/*
 * Final submit handler for MetroConfirm. It dismisses the dialog and puts the number, operator id,
 * amount and trimmed, encoded promocode id into a new map. It then runs a ServerResponseHandler
 * for ApiUrls.RECHARGE_URL with that map and the confirm screen.
 */
package app.listeners;

import android.app.AlertDialog;
import android.view.View;

import app.core.ApiUrls;
import app.core.AppUtils;
import app.payment.response.ServerResponseHandler;

import com.fennotro.recharge.more_services.MetroConfirm;

import java.util.HashMap;
import android.widget.TextView;
import app.util.InputUtils;

public final class MetroSubmitListener implements View.OnClickListener {
    public final android.app.AlertDialog dialog;
    public final MetroConfirm confirm;

    public MetroSubmitListener(MetroConfirm metroConfirm, AlertDialog alertDialog) {
        this.confirm = metroConfirm;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        MetroConfirm metroConfirm = this.confirm;
        this.dialog.dismiss();
        // Built fresh on each click.
        HashMap map = new HashMap();
        // request params; 22 and 25 go under "service_type" and "circle_id"
        InputUtils.putEncodedPair(metroConfirm.number, map, "number", 22, "service_type");
        InputUtils.putEncodedPair(metroConfirm.operatorId, map, "operator_id", 25, "circle_id");
        InputUtils.putText(metroConfirm.amountView, map, "amount");
        map.put("promocode_id", AppUtils.encode(metroConfirm.promocodeIdView.getText().toString().trim()));
        new ServerResponseHandler(metroConfirm, metroConfirm, ApiUrls.RECHARGE_URL, map, metroConfirm).execute();
    }
}
