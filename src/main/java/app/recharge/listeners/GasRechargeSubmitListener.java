/*
 * Sends the confirmed gas bill payment. It closes the dialog, collects the customer id, operator
 * id, amount and promocode id from GasBillConfirm into a parameter map, and posts the map to
 * ApiUrls.RECHARGE through a ServerResponseHandler that receives the same activity in three
 * argument positions.
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;


import app.payment.response.ServerResponseHandler;

import com.fennotro.recharge.GasBillConfirm;

import java.util.HashMap;
import android.widget.TextView;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.InputUtils;

public final class GasRechargeSubmitListener implements View.OnClickListener {
    public final GasBillConfirm confirm;
    public final AlertDialog dialog;

    public GasRechargeSubmitListener(GasBillConfirm confirm, AlertDialog dialog) {
        this.confirm = confirm;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        HashMap<String, String> params = new HashMap<>();
        // putEncodedPair receives the customer id, the keys "number" and "service_type" and the
        // number 7; InputUtils decides how the pair is filled.
        InputUtils.putEncodedPair(confirm.customerId, params, "number", 7, "service_type");
        InputUtils.putEncodedPair(confirm.operatorId, params, "operator_id", 25, "circle_id");
        InputUtils.putText(confirm.amountInput, params, "amount");
        // The promocode id is read from a text view, trimmed and encoded, and its key is added
        // even when the view is empty.
        params.put("promocode_id", AppUtils.encode(confirm.promocodeIdText.getText().toString().trim()));
        new ServerResponseHandler(confirm, confirm, ApiUrls.RECHARGE, params, confirm).execute();
    }
}
