/*
 * On a click, reads the product-details ID shown in a TextView and posts it to the cart-item
 * endpoint through ResponseHandler, passing the CartActivity in for its activity arguments.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import app.core.ApiUrls;
import app.core.ResponseHandler;

import com.fennotro.ecommerce.CartActivity;

import java.util.HashMap;
import android.content.Context;
import app.core.AppUtils;

public final class AddToCartClickListener implements View.OnClickListener {
    public final CartActivity activity;
    public final TextView view;

    public AddToCartClickListener(CartActivity activity, TextView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onClick(View viewClicked) {
        HashMap<String, String> data = new HashMap<>();
        // The text is trimmed before encoding, so whitespace around the ID in the view never
        // reaches the request.
        data.put("product_details_id", AppUtils.encode(view.getText().toString().trim()));
        new ResponseHandler(activity, activity, ApiUrls.CART_ITEM_URL, data, activity, true, 1).execute();
    }
}
