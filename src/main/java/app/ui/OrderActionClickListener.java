/*
 * On click, sends the held order ID to the order-action endpoint through CheckoutResponseHandler,
 * passing the OrdersDetailsActivity in for its activity arguments. Each click starts a new
 * request.
 */
package app.ui;

import android.view.View;

import app.core.ApiUrls;
import app.core.CheckoutResponseHandler;

import com.fennotro.ecommerce.OrdersDetailsActivity;
import android.content.Context;

public final class OrderActionClickListener implements View.OnClickListener {
    public final OrdersDetailsActivity activity;
    public final String orderId;

    public OrderActionClickListener(OrdersDetailsActivity activity, String orderId) {
        this.activity = activity;
        this.orderId = orderId;
    }

    @Override
    public void onClick(View view) {
        new CheckoutResponseHandler(activity, activity, ApiUrls.ORDER_ACTION_URL, orderId, activity, true, 2)
                .execute();
    }
}
