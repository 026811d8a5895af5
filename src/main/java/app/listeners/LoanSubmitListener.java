/*
 * Final submit handler for LoanConfirm. It dismisses the dialog and fills a request map with the
 * loan number, operator id, amount, customer mobile number and promocode id. It then runs a
 * ServerResponseHandler for ApiUrls.RECHARGE_URL with that map.
 */
package app.listeners;

import android.app.AlertDialog;
import android.view.View;

import app.core.ApiUrls;
import app.core.AppUtils;
import app.payment.response.ServerResponseHandler;

import com.fennotro.recharge.more_services.LoanConfirm;

import java.util.HashMap;
import android.widget.TextView;
import app.util.InputUtils;

public final class LoanSubmitListener implements View.OnClickListener {
    public final android.app.AlertDialog dialog;
    public final LoanConfirm confirm;

    public LoanSubmitListener(LoanConfirm loanConfirm, AlertDialog alertDialog) {
        this.confirm = loanConfirm;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        LoanConfirm loanConfirm = this.confirm;
        this.dialog.dismiss();
        HashMap map = new HashMap();
        // request params; 12 and 25 go under "service_type" and "circle_id"
        InputUtils.putEncodedPair(loanConfirm.loanNumber, map, "number", 12, "service_type");
        InputUtils.putEncodedPair(loanConfirm.operatorId, map, "operator_id", 25, "circle_id");
        InputUtils.putText(loanConfirm.amountInput, map, "amount");
        // customerMobileNumber is encoded as it stands, without the trim applied to the promocode
        // id below.
        map.put("optional1", AppUtils.encode(loanConfirm.customerMobileNumber));
        map.put("promocode_id", AppUtils.encode(loanConfirm.promocodeIdView.getText().toString().trim()));
        new ServerResponseHandler(loanConfirm, loanConfirm, ApiUrls.RECHARGE_URL, map, loanConfirm).execute();
    }
}
