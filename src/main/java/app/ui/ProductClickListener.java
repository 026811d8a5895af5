/*
 * Opens ProductDetailsActivity from the cart screen, copying a TextView's text into the
 * "ProductID" extra through InputUtils.putTextExtra.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;


import com.fennotro.ecommerce.CartActivity;
import com.fennotro.ecommerce.ProductDetailsActivity;
import app.util.InputUtils;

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
        // The product ID comes from the view given at construction, not from the clicked view, so
        // the two can be different views.
        InputUtils.putTextExtra(view, intent, "ProductID");
        activity.startActivity(intent);
    }
}
