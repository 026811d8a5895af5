/*
 * On confirmation, closes the dialog, gathers the ElectricityBill form values into a parameter map
 * and posts it to the electricity bill payment URL through ServerResponseHandler, passing the bill
 * screen in three argument positions.
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;

import app.core.ApiUrls;
import app.core.AppUtils;
import app.payment.response.ServerResponseHandler;

import com.fennotro.recharge.ElectricityBill;

import java.util.HashMap;
import app.util.InputUtils;

public final class ElectricityBillConfirmClickListener implements View.OnClickListener {

    public final ElectricityBill bill;
    public final AlertDialog dialog;

    public ElectricityBillConfirmClickListener(ElectricityBill bill, AlertDialog dialog) {
        this.bill = bill;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        
        // Values written directly here are run through AppUtils.encode first, and the InputUtils
        // helpers fill the remaining keys from the form's views.
        HashMap params = new HashMap<>();
        InputUtils.putEncodedPair(bill.numberView, params, "number", 6, "service_type");
        InputUtils.putEncodedPair(bill.operatorIdView, params, "operator_id", 25, "circle_id");
        InputUtils.putText(bill.amountView, params, "amount");
        params.put("mobile_number", AppUtils.encode(bill.mobileNumber));
        params.put("optional1", AppUtils.encode(bill.optionalValue));
        // The promo code is trimmed before encoding, so leading or trailing spaces typed by the
        // user never reach the request.
        params.put("promocode_id", AppUtils.encode(bill.promoCodeView.getText().toString().trim()));

        // Runs after the dialog is dismissed, so the request starts with the confirmation already
        // closed.
        new ServerResponseHandler(bill, bill, ApiUrls.ELECTRICITY_BILL_PAYMENT, params, bill).execute();
    }
}
