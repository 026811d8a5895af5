/*
 * Click handler for the water bill confirm dialog. It closes the dialog, gathers consumer id,
 * operator, amount and promocode from WaterConfirm into a new map, and runs a
 * ServerResponseHandler for ApiUrls.RECHARGE_URL.
 */
package app.listeners;

import android.app.AlertDialog;
import android.view.View;

import app.core.AppUtils;
import app.core.ApiUrls;

import com.fennotro.recharge.more_services.WaterConfirm;
import app.payment.response.ServerResponseHandler;

import java.util.HashMap;
import android.widget.TextView;
import app.util.InputUtils;

public final class WaterRequestListener implements View.OnClickListener {

	public final AlertDialog dialog;
	public final WaterConfirm confirm;

	public WaterRequestListener(WaterConfirm confirm, AlertDialog dialog) {
		this.confirm = confirm;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
		HashMap<String, String> params = new HashMap<>();
		// The consumer id field supplies "number", with the literal 14 passed beside
		// "service_type". The operator field fills "operator_id" and "circle_id".
		InputUtils.putEncodedPair(confirm.consumerId, params, "number", 14, "service_type");
		InputUtils.putEncodedPair(confirm.operatorId, params, "operator_id", 25, "circle_id");
		InputUtils.putText(confirm.amountText, params, "amount");
		// The promocode is trimmed and encoded as typed, so the key is present even when blank.
		params.put("promocode_id", AppUtils.encode(confirm.promocodeIdText.getText().toString().trim()));
		// Unlike the other request listeners, the last argument is a reference to confirm's
		// onRechargeResponse method rather than confirm itself.
		new ServerResponseHandler(
				confirm,
				confirm,
				ApiUrls.RECHARGE_URL,
				params,
				confirm::onRechargeResponse
		).execute();
	}

}
