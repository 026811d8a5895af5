package app.moneytransfer.actions;

import android.view.View;

import app.core.ApiUrls;
import app.core.ResponseParser;

import com.fennotro.money_transfer.MoneyTransferAEPSNew;

import java.util.HashMap;

/**
 * The activation banner: asks the server for the provider's partner credentials. The reply
 * reaches the screen as a PartnerCallback, which starts the provider's onboarding with them.
 */
public final class ActivateClickListener implements View.OnClickListener {
    public final MoneyTransferAEPSNew activity;

    public ActivateClickListener(MoneyTransferAEPSNew activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        new ResponseParser(activity, activity, ApiUrls.MATM_CREDENTIALS_URL, new HashMap<>(), activity, true, 2).execute();
    }
}
