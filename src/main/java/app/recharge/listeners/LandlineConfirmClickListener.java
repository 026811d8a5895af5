/*
 * Handles the confirm tap of the landline bill dialog. It closes the dialog, builds a map of
 * encoded request fields from values stored on the LandlineBillConfirm screen, and posts it to
 * ApiUrls.RECHARGE_URL through a ServerResponseHandler.
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;

import app.core.ApiUrls;
import app.core.AppUtils;
import app.payment.response.ServerResponseHandler;

import com.fennotro.recharge.LandlineBillConfirm;

import java.util.HashMap;
import app.util.InputUtils;

public final class LandlineConfirmClickListener implements View.OnClickListener {
    public final LandlineBillConfirm confirm;
    public final AlertDialog dialog;

    public LandlineConfirmClickListener(
            LandlineBillConfirm confirm,
            AlertDialog dialog
    ) {
        this.confirm = confirm;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        HashMap<String, String> params = new HashMap<>();
        InputUtils.putEncodedPair(confirm.number, params, "number", 5, "service_type");
        InputUtils.putEncodedPair(confirm.operatorId, params, "operator_id", 25, "circle_id");
        // amount and the optional fields are strings stored on the screen, not read from views, so
        // they carry whatever the screen last stored.
        params.put("amount", AppUtils.encode(confirm.amount));
        params.put("optional1", AppUtils.encode(confirm.optional1));
        // equals is called on optional2, so it must not be null here.
        params.put("optional2", confirm.optional2.equals("") ? AppUtils.encode("") : AppUtils.encode(confirm.optional2));
        // Only the promo code id is read live from a view, and it is trimmed before encoding.
        params.put("promocode_id", AppUtils.encode(confirm.promocodeIdView.getText().toString().trim()));

        new ServerResponseHandler(confirm, confirm, ApiUrls.RECHARGE_URL, params, confirm).execute();
    }
}
