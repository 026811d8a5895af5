/*
 * Opens ProductDetailsActivity for a product from the order details screen, passing the product ID
 * as the "ProductID" string extra.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.fennotro.ecommerce.OrdersDetailsActivity;
import com.fennotro.ecommerce.ProductDetailsActivity;

public final class OrderProductClickListener implements View.OnClickListener {
    public final OrdersDetailsActivity activity;
    public final String productId;

    public OrderProductClickListener(OrdersDetailsActivity activity, String productId) {
        this.activity = activity;
        this.productId = productId;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, ProductDetailsActivity.class);
        // ProductClickListener fills the same "ProductID" key from the cart screen, so both routes
        // feed one extra.
        intent.putExtra("ProductID", productId);
        activity.startActivity(intent);
    }
}
