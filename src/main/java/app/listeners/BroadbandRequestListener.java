/*
 * Click handler for the Broadband confirm dialog. It closes the dialog, copies the recharge fields
 * from BroadbandConfirm into a new parameter map, and hands that map to a ServerResponseHandler
 * for ApiUrls.RECHARGE_URL.
 */
package app.listeners;

import android.app.AlertDialog;
import android.view.View;

import app.core.AppUtils;
import app.core.ApiUrls;

import com.fennotro.recharge.more_services.BroadbandConfirm;
import app.payment.response.ServerResponseHandler;

import java.util.HashMap;
import app.util.InputUtils;

public final class BroadbandRequestListener implements View.OnClickListener {

	public final AlertDialog dialog;
	public final BroadbandConfirm confirm;

	public BroadbandRequestListener(BroadbandConfirm confirm, AlertDialog dialog) {
		this.confirm = confirm;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
		// A fresh map on each click means repeated taps never carry over parameters from an
		// earlier request.
		HashMap<String, String> params = new HashMap<>();
		// Each InputUtils call fills the named keys from a confirm-screen field. The literal 10
		// passed beside "service_type" is different in each request listener.
		InputUtils.putEncodedPair(confirm.number, params, "number", 10, "service_type");
		InputUtils.putEncodedPair(confirm.operatorId, params, "operator_id", 25, "circle_id");
		InputUtils.putText(confirm.amountInput, params, "amount");
		InputUtils.putText(confirm.promocodeIdView, params, "promocode_id");
		// Only the Broadband request adds "optional1", which carries the encoded mobile number.
		params.put("optional1", AppUtils.encode(confirm.mobileNumber));
		new ServerResponseHandler(
				confirm,
				confirm,
				ApiUrls.RECHARGE_URL,
				params,
				confirm
		).execute();
	}

}
