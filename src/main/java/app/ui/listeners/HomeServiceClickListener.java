/*
 * Routes a tap on a home service tile by its offer type. Online offers open the add-money options,
 * and offline offers go to a screen chosen by service id. Ids 1, 2 and 4 open the operator picker
 * with a service type, and 6 opens the circle picker in state view. A fixed set of ids shows the
 * coming-soon notice instead, and any other id opens the generic operator picker with its id and
 * name.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import app.core.OfferItem;
import app.core.PaymentTypeCodes;

import com.fennotro.data.ServiceStatus;
import com.fennotro.recharge.SelectCircle;
import com.fennotro.recharge.SelectOperator;
import com.fennotro.services.SelectOperatorNew;
import com.fennotro.ui.HomeFragment;
import com.fennotro.wallet.AddMoneyOptions;

public final class HomeServiceClickListener implements View.OnClickListener {

    public final HomeFragment fragment;
    public final OfferItem selection;

    public HomeServiceClickListener(HomeFragment fragment, OfferItem selection) {
        this.fragment = fragment;
        this.selection = selection;
    }

    @Override
    public final void onClick(View v) {
        Intent intent;
        // A type that is neither ONLINE nor OFFLINE does nothing on click.
        if (selection.type.equals(PaymentTypeCodes.ONLINE.toString())) {
            intent = new Intent(fragment.requireContext(), AddMoneyOptions.class);
            fragment.startActivity(intent);
        } else if (selection.type.equals(PaymentTypeCodes.OFFLINE.toString())) {
            ServiceStatus serviceStatus = new ServiceStatus(selection.serviceId, Boolean.TRUE, selection.serviceName);
            // Each id is compared with the text of String.valueOf for that number, so it must be
            // exactly "1", "2" and so on to match. Any other text falls to the last branch.
            if (serviceStatus.getService_id().equals(String.valueOf(1))) {
                intent = new Intent(fragment.requireContext(), SelectOperator.class);
                intent.putExtra("ServiceType", "Prepaid-Mobile");
            } else if (serviceStatus.getService_id().equals(String.valueOf(2))) {
                intent = new Intent(fragment.requireContext(), SelectOperator.class);
                intent.putExtra("ServiceType", "Postpaid-Mobile");
            } else if (serviceStatus.getService_id().equals(String.valueOf(4))) {
                intent = new Intent(fragment.requireContext(), SelectOperator.class);
                intent.putExtra("ServiceType", "DTH");
            } else if (serviceStatus.getService_id().equals(String.valueOf(6))) {
                intent = new Intent(fragment.requireContext(), SelectCircle.class);
                intent.putExtra("isStateView", true);
            } else if (serviceStatus.getService_id().equals(String.valueOf(9))
                    || serviceStatus.getService_id().equals(String.valueOf(27))
                    || serviceStatus.getService_id().equals(String.valueOf(16))
                    || serviceStatus.getService_id().equals(String.valueOf(29))
                    || serviceStatus.getService_id().equals(String.valueOf(28))
                    || serviceStatus.getService_id().equals(String.valueOf(30))) {
                // No intent is built for these ids, and returning here skips the startActivity
                // below.
                fragment.showComingSoon();
                return;
            } else {
                // For example, service id 12 lands here, with its id and name passed as extras.
                intent = new Intent(fragment.requireContext(), SelectOperatorNew.class);
                intent.putExtra("ServiceID", serviceStatus.getService_id());
                intent.putExtra("ServiceName", serviceStatus.getService_name());
            }
            fragment.startActivity(intent);
        }
    }
}
