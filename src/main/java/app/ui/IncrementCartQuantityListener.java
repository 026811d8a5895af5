/*
 * Raises a cart line's quantity by one on click and sends it, with the line's price and total
 * text, to the update-cart endpoint through CartRequestTask in ADD_TO_CART mode.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import app.core.ApiUrls;


import app.shop.ui.CartRequestTask;

import com.fennotro.ecommerce.CartActivity;
import android.content.Context;
import app.util.InputUtils;

public final class IncrementCartQuantityListener implements View.OnClickListener {
    public final CartActivity activity;
    public final TextView quantityView;
    public final TextView priceView;
    public final TextView totalView;

    public IncrementCartQuantityListener(CartActivity activity, TextView quantityView,
                                         TextView priceView, TextView totalView) {
        this.activity = activity;
        this.quantityView = quantityView;
        this.priceView = priceView;
        this.totalView = totalView;
    }

    @Override
    public void onClick(View view) {
        Integer quantity;
        // Unparsable or empty text counts as 0, so the request then carries a quantity of 1.
        try {
            quantity = Integer.parseInt(quantityView.getText().toString().trim());
        } catch (Exception e) {
            quantity = 0;
        }
        // No upper bound is checked here; for example 4 is sent as 5.
        quantity = quantity + 1;
        new CartRequestTask(activity, activity, ApiUrls.UPDATE_CART_URL, InputUtils.getTextValue(priceView),
                InputUtils.getTextValue(totalView), quantity.toString(), activity, CartRequestTask.ADD_TO_CART)
                .sendCartRequest();
    }
}
