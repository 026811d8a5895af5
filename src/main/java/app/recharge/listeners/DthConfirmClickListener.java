/*
 * Handles the confirm tap of a DTH recharge dialog. It closes the dialog and collects fields from
 * the DTHCustomerInfo screen into a map of encoded request fields: the customer number, a fixed
 * service type, the operator pair, the amount and the promo code id. It then posts that map to
 * ApiUrls.RECHARGE_URL through a ServerResponseHandler.
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;

import app.core.ApiUrls;
import app.core.AppUtils;
import app.payment.response.ServerResponseHandler;

import com.fennotro.recharge.DTHCustomerInfo;

import java.util.HashMap;
import android.widget.TextView;
import app.util.InputUtils;

public final class DthConfirmClickListener implements View.OnClickListener {
    public final DTHCustomerInfo info;
    public final AlertDialog dialog;

    public DthConfirmClickListener(
            DTHCustomerInfo customerInfo,
            AlertDialog dialog
    ) {
        this.info = customerInfo;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        HashMap<String, String> params = new HashMap<>();
        // The text is trimmed before encoding, so spaces the user typed around the number are not
        // sent.
        params.put("number", AppUtils.encode(info.customerNumberView.getText().toString().trim()));
        params.put("service_type", AppUtils.encode(String.valueOf(4)));
        InputUtils.putEncodedPair(info.operatorId, params, "operator_id", 25, "circle_id");

        InputUtils.putText(info.amountInput, params, "amount");
        params.put("promocode_id", AppUtils.encode(info.promocodeIdView.getText().toString().trim()));

        new ServerResponseHandler(info, info, ApiUrls.RECHARGE_URL, params, info).execute();
    }
}
