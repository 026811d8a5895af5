/*
 * Final submit handler for GooglePlayStoreConfirm. It closes the dialog and fills a request map
 * with the number, operator id, amount and promocode id from the screen. It then builds a
 * ServerResponseHandler for ApiUrls.RECHARGE_URL with that map, passes the confirm screen for its
 * other three arguments, and calls execute().
 */
package app.listeners;

import android.app.AlertDialog;
import android.view.View;

import app.core.ApiUrls;
import app.core.AppUtils;
import app.payment.response.ServerResponseHandler;

import com.fennotro.recharge.more_services.GooglePlayStoreConfirm;

import java.util.HashMap;
import android.widget.TextView;
import app.util.InputUtils;

public final class GooglePlayStoreSubmitListener implements View.OnClickListener {
    public final android.app.AlertDialog dialog;
    public final GooglePlayStoreConfirm confirm;

    public GooglePlayStoreSubmitListener(GooglePlayStoreConfirm googlePlayStoreConfirm, AlertDialog alertDialog) {
        this.confirm = googlePlayStoreConfirm;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        GooglePlayStoreConfirm googlePlayStoreConfirm = this.confirm;
        this.dialog.dismiss();
        // A fresh map is made on each click, so fields from an earlier submit never carry over.
        HashMap map = new HashMap();
        // request params; 18 and 25 go under "service_type" and "circle_id"
        InputUtils.putEncodedPair(googlePlayStoreConfirm.number, map, "number", 18, "service_type");
        InputUtils.putEncodedPair(googlePlayStoreConfirm.operatorId, map, "operator_id", 25, "circle_id");
        InputUtils.putText(googlePlayStoreConfirm.amountText, map, "amount");
        // The promocode id is trimmed and passed through AppUtils.encode before it is stored under
        // "promocode_id".
        map.put("promocode_id", AppUtils.encode(googlePlayStoreConfirm.promocodeIdText.getText().toString().trim()));
        new ServerResponseHandler(googlePlayStoreConfirm, googlePlayStoreConfirm, ApiUrls.RECHARGE_URL, map, googlePlayStoreConfirm).execute();
    }
}
