/*
 * Click handler for the gift voucher confirm dialog. It closes the dialog, builds a new parameter
 * map from GiftVouchersConfirm fields, and executes a ServerResponseHandler for
 * ApiUrls.RECHARGE_URL.
 */
package app.listeners;

import android.app.AlertDialog;
import android.view.View;

import app.core.AppUtils;
import app.core.ApiUrls;

import com.fennotro.recharge.more_services.GiftVouchersConfirm;
import app.payment.response.ServerResponseHandler;

import java.util.HashMap;
import android.widget.TextView;
import app.util.InputUtils;

public final class GiftVouchersRequestListener implements View.OnClickListener {

	public final AlertDialog dialog;
	public final GiftVouchersConfirm confirm;

	public GiftVouchersRequestListener(GiftVouchersConfirm confirm, AlertDialog dialog) {
		this.confirm = confirm;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
		HashMap<String, String> params = new HashMap<>();
		// The mobile number field supplies "number". The literal 21 goes beside "service_type",
		// and the operator field fills "operator_id" and "circle_id".
		InputUtils.putEncodedPair(confirm.mobileNumber, params, "number", 21, "service_type");
		InputUtils.putEncodedPair(confirm.operatorId, params, "operator_id", 25, "circle_id");
		InputUtils.putText(confirm.amountText, params, "amount");
		// The promocode is trimmed and encoded as typed, so the key is present even when the field
		// is blank.
		params.put("promocode_id", AppUtils.encode(confirm.promocodeIdText.getText().toString().trim()));
		// confirm takes three of the five constructor slots.
		new ServerResponseHandler(confirm, confirm, ApiUrls.RECHARGE_URL, params, confirm).execute();
	}
}
