/*
 * Sends the confirmed insurance payment. After closing the dialog, it fills a parameter map from
 * InsuranceConfirm with the policy id, operator id, amount, birth date, mobile number and
 * promocode id. It then posts the map to ApiUrls.RECHARGE with a ServerResponseHandler that
 * receives the activity in three argument positions.
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;


import app.payment.response.ServerResponseHandler;

import com.fennotro.recharge.InsuranceConfirm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import android.widget.EditText;
import android.widget.TextView;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.InputUtils;

public final class InsuranceSubmitListener implements View.OnClickListener {
    public final InsuranceConfirm confirm;
    public final AlertDialog dialog;

    public InsuranceSubmitListener(InsuranceConfirm confirm, AlertDialog dialog) {
        this.confirm = confirm;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        HashMap<String, String> params = new HashMap<>();
        // The policy id goes in under "number", with "service_type" and the value 8, where the gas
        // flow passes 7.
        InputUtils.putEncodedPair(confirm.policyId, params, "number", 8, "service_type");
        // The operator id is paired with "circle_id" using the value 25, the same arguments the
        // gas flow uses.
        InputUtils.putEncodedPair(confirm.operatorId, params, "operator_id", 25, "circle_id");
        // The amount is read directly from the input, trimmed and encoded, instead of going
        // through InputUtils.putText as in the gas and mobile flows.
        params.put("amount", AppUtils.encode(confirm.amountInput.getText().toString().trim()));
        String birthDate = "";
        // birthDate is rewritten from dd/MM/yyyy to yyyy-MM-dd, e.g. "21/03/1990" becomes
        // "1990-03-21". If it does not parse, the request still goes out, with optional1 built
        // from the initial empty birthDate.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            Date date = sdf.parse(confirm.birthDate);
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
            String formattedDate = sdf2.format(date);
            birthDate = formattedDate;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // optional1 carries the birth date in its rewritten form. optional2 carries the mobile
        // number from a field on the activity, not from a view.
        params.put("optional1", AppUtils.encode(birthDate));
        params.put("optional2", AppUtils.encode(confirm.mobileNumber));
        // The promocode key is sent even when its text view is empty, with the encoded trimmed
        // text.
        params.put("promocode_id", AppUtils.encode(confirm.promocodeIdText.getText().toString().trim()));
        new ServerResponseHandler(confirm, confirm, ApiUrls.RECHARGE, params, confirm).execute();
    }
}
