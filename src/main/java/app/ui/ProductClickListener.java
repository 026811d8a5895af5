package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import android.support.v4.media.a_2;

import com.fennotro.ecommerce.CartActivity;
import com.fennotro.ecommerce.ProductDetailsActivity;

/**
 * Opens product details from a cart row. The extra key "ProductID" must match the one
 * OrderProductClickListener uses.
 */
public final class ProductClickListener implements View.OnClickListener {
    public final CartActivity activity;
    public final TextView view;

    public ProductClickListener(CartActivity activity, TextView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onClick(View viewClicked) {
        Intent intent = new Intent(activity, ProductDetailsActivity.class);
        a_2.j(view, intent, "ProductID");
        activity.startActivity(intent);
    }
}
