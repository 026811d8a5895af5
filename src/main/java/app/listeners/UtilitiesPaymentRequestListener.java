/*
 * Click handler for the utilities payment confirm dialog. It closes the dialog, reads the recharge
 * number, operator, amount and promocode from UtilitiesPaymentsConfirm into a new map, and runs a
 * ServerResponseHandler against ApiUrls.RECHARGE_URL.
 */
package app.listeners;

import android.app.AlertDialog;
import android.view.View;

import app.core.AppUtils;
import app.core.ApiUrls;

import com.fennotro.recharge.more_services.UtilitiesPaymentsConfirm;
import app.payment.response.ServerResponseHandler;

import java.util.HashMap;
import android.widget.TextView;
import app.util.InputUtils;

public final class UtilitiesPaymentRequestListener implements View.OnClickListener {

	public final AlertDialog dialog;
	public final UtilitiesPaymentsConfirm confirm;

	public UtilitiesPaymentRequestListener(UtilitiesPaymentsConfirm confirm, AlertDialog dialog) {
		this.confirm = confirm;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
		HashMap<String, String> params = new HashMap<>();
		// The recharge number field supplies "number", with the literal 20 passed beside
		// "service_type". The operator field supplies "operator_id" and "circle_id".
		InputUtils.putEncodedPair(confirm.rechargeNumber, params, "number", 20, "service_type");
		InputUtils.putEncodedPair(confirm.operatorId, params, "operator_id", 25, "circle_id");
		InputUtils.putText(confirm.amountText, params, "amount");
		// The trimmed promocode text is encoded directly, so a blank field still produces a
		// "promocode_id" entry.
		params.put("promocode_id", AppUtils.encode(confirm.promocodeIdText.getText().toString().trim()));
		// The same confirm object fills three of the handler's constructor arguments.
		new ServerResponseHandler(
				confirm,
				confirm,
				ApiUrls.RECHARGE_URL,
				params,
				confirm
		).execute();
	}

}
