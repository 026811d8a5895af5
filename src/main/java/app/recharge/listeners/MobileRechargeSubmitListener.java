/*
 * Sends the confirmed mobile recharge. It dismisses the dialog, builds a parameter map of number,
 * service type, operator, circle, amount and promocode id, and posts it to ApiUrls.RECHARGE
 * through a ServerResponseHandler that takes MobileRechargeConfirm in three argument positions.
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;


import app.payment.response.ServerResponseHandler;

import com.fennotro.recharge.MobileRechargeConfirm;

import java.util.HashMap;
import android.widget.TextView;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.InputUtils;

public final class MobileRechargeSubmitListener implements View.OnClickListener {
    public final MobileRechargeConfirm confirm;
    public final AlertDialog dialog;

    public MobileRechargeSubmitListener(MobileRechargeConfirm confirm, AlertDialog dialog) {
        this.confirm = confirm;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        HashMap<String, String> params = new HashMap<>();
        // Number, service type, operator and circle come from fields already set on the activity,
        // each encoded on its own, rather than from the putEncodedPair calls used by the gas and
        // insurance flows.
        params.put("number", AppUtils.encode(confirm.mobileNumber));
        params.put("service_type", AppUtils.encode(confirm.serviceTypeId));
        params.put("operator_id", AppUtils.encode(confirm.operatorId));
        params.put("circle_id", AppUtils.encode(confirm.circleId));
        // The amount is the one value read from a live view, and it goes through
        // InputUtils.putText under "amount".
        InputUtils.putText(confirm.amountInput, params, "amount");
        // The promocode id is taken from a text view, trimmed and encoded, and is sent even when
        // empty.
        params.put("promocode_id", AppUtils.encode(confirm.promocodeIdView.getText().toString().trim()));
        new ServerResponseHandler(confirm, confirm, ApiUrls.RECHARGE, params, confirm).execute();
    }
}
