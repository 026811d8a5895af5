/*
 * Click handler for the Fastag confirm dialog. It closes the dialog, collects the vehicle number,
 * operator, amount and promocode from FastagConfirm into a new map, and runs a
 * ServerResponseHandler against ApiUrls.RECHARGE_URL.
 */
package app.listeners;

import android.app.AlertDialog;
import android.view.View;

import app.core.AppUtils;
import app.core.ApiUrls;

import com.fennotro.recharge.more_services.FastagConfirm;
import app.payment.response.ServerResponseHandler;

import java.util.HashMap;
import android.widget.TextView;
import app.util.InputUtils;

public final class FastagRequestListener implements View.OnClickListener {

	public final AlertDialog dialog;
	public final FastagConfirm confirm;

	public FastagRequestListener(FastagConfirm confirm, AlertDialog dialog) {
		this.confirm = confirm;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
		HashMap<String, String> params = new HashMap<>();
		// InputUtils fills the paired keys from confirm-screen fields. Here the vehicle
		// registration field supplies "number", and 19 is the literal passed beside
		// "service_type".
		InputUtils.putEncodedPair(confirm.vehicleRegistrationNumber, params, "number", 19, "service_type");
		InputUtils.putEncodedPair(confirm.operatorId, params, "operator_id", 25, "circle_id");
		InputUtils.putText(confirm.amountInput, params, "amount");
		// The promocode text is trimmed and encoded directly, so a blank field still puts a
		// "promocode_id" entry in the map.
		params.put("promocode_id", AppUtils.encode(confirm.promocodeIdView.getText().toString().trim()));
		new ServerResponseHandler(
				confirm,
				confirm,
				ApiUrls.RECHARGE_URL,
				params,
				confirm
		).execute();
	}

}
