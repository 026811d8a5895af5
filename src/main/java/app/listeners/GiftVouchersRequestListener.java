package app.listeners;

import android.app.AlertDialog;
import android.view.View;

import app.core.AppUtils;
import app.core.ApiUrls;

import com.fennotro.recharge.more_services.GiftVouchersConfirm;
import app.payment.response.ServerResponseHandler;

import java.util.HashMap;

/**
 * Sends a gift voucher request to RECHARGE_URL, passing confirm for three constructor arguments.
 */
public final class GiftVouchersRequestListener implements View.OnClickListener {

	public final AlertDialog dialog;
	public final GiftVouchersConfirm confirm;

	public GiftVouchersRequestListener(GiftVouchersConfirm confirm, AlertDialog dialog) {
		this.confirm = confirm;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		// The dialog is dismissed before the parameters are read.
		dialog.dismiss();
		HashMap<String, String> params = new HashMap<>();
		androidx.constraintlayout.core.parser.b_2.k(confirm.mobileNumber, params, "number", 21, "service_type");
		androidx.constraintlayout.core.parser.b_2.k(confirm.operatorId, params, "operator_id", 25, "circle_id");
		androidx.constraintlayout.core.parser.b_2.j(confirm.amountText, params, "amount");
		// promocode_id is always included, trimmed and encoded, even when the field is empty.
		params.put("promocode_id", AppUtils.encode(confirm.promocodeIdText.getText().toString().trim()));
		new ServerResponseHandler(confirm, confirm, ApiUrls.RECHARGE_URL, params, confirm).execute();
	}
}
