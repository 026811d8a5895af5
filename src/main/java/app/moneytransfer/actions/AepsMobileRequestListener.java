/*
 * On click, marks the MoneyTransferAEPS screen's pending request as the mobile request and posts
 * the current user's encoded mobile number to ApiUrls.aepsMobileUrl through ApiCall.
 */
package app.moneytransfer.actions;

import android.view.View;

import app.core.ApiUrls;
import app.core.AppUtils;

import com.fennotro.money_transfer.MoneyTransferAEPS;

import java.util.HashMap;
import app.core.ApiCall;

public final class AepsMobileRequestListener implements View.OnClickListener {
    public final MoneyTransferAEPS activity;

    @Override
    public final void onClick(View v) {
        MoneyTransferAEPS activity = this.activity;
        // requestType is written before send, so it already holds mobileRequestType when the
        // activity handles the reply.
        activity.requestType = activity.mobileRequestType;
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile_number", AppUtils.encode(AppUtils.currentUser.getMobile()));
        // The activity itself receives the response
        new ApiCall(this.activity, this.activity, ApiUrls.aepsMobileUrl, params, this.activity, Boolean.TRUE).send();
    }

    public AepsMobileRequestListener(MoneyTransferAEPS activity) {
        this.activity = activity;
    }
}
