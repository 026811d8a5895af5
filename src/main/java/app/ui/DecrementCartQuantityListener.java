/*
 * Lowers a cart line's quantity by one on click, sending the new quantity plus the line's price
 * and total text to the update-cart endpoint through CartRequestTask in REMOVE_FROM_CART mode.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import app.core.ApiUrls;


import app.shop.ui.CartRequestTask;

import com.fennotro.ecommerce.CartActivity;
import android.content.Context;
import app.util.InputUtils;

public final class DecrementCartQuantityListener implements View.OnClickListener {
    public final CartActivity activity;
    public final TextView quantityView;
    public final TextView priceView;
    public final TextView totalView;

    public DecrementCartQuantityListener(CartActivity activity, TextView quantityView,
                                         TextView priceView, TextView totalView) {
        this.activity = activity;
        this.quantityView = quantityView;
        this.priceView = priceView;
        this.totalView = totalView;
    }

    @Override
    public void onClick(View view) {
        Integer quantity;
        // Unparsable or empty text counts as 0, which the check below then treats as nothing to
        // remove.
        try {
            quantity = Integer.parseInt(quantityView.getText().toString().trim());
        } catch (Exception e) {
            quantity = 0;
        }
        // A quantity of 1 or less sends no request, so a line never drops below 1 here; for
        // example 3 is sent as 2, while 1 stays as it is.
        if (quantity > 1) {
            quantity = quantity - 1;
            new CartRequestTask(activity, activity, ApiUrls.UPDATE_CART_URL, InputUtils.getTextValue(priceView),
                    InputUtils.getTextValue(totalView), quantity.toString(), activity,
                    CartRequestTask.REMOVE_FROM_CART).sendCartRequest();
        }
    }
}
