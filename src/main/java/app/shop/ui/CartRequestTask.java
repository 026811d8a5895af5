/*
 * Sends one cart change for a product variant and reports the reply. sendCartRequest posts the
 * encoded product_details_id and quantity through ApiCall and passes this instance as the response
 * listener, so onResult gets the reply string. onResult picks a message text from actionCode and
 * calls the CartUpdateListener with true or false. productId is never sent; it is only handed back
 * so the listener can find the product.
 */
package app.shop.ui;

import android.app.Activity;
import android.content.Context;

import app.core.ResponseCode;

import com.fennotro.shreerecharge.R;

import java.util.HashMap;
import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.AppConstants;
import app.core.ResultCodes;
import app.core.AppUtils;

public final class CartRequestTask implements ApiResponseListener {

    public Context context;
    public Activity activity;
    public String url;
    public String productId;
    public String productDetailsId;
    /**
     * The cart count to set, as a decimal string. ProductListAdapter sends the new total, not a
     * change: for example "3" after + is tapped at a count of 2.
     */
    public String quantity;
    public CartUpdateListener listener;
    /**
     * Only chooses the message text. A value that matches neither constant still reaches the
     * listener, just with no message shown.
     */
    public Integer actionCode;

    public static final Integer ADD_TO_CART = 4576;
    public static final Integer REMOVE_FROM_CART = 3127;

    public CartRequestTask(Context context, Activity activity, String url, String productId, String productDetailsId, String quantity, CartUpdateListener listener, Integer actionCode) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.productId = productId;
        this.productDetailsId = productDetailsId;
        this.quantity = quantity;
        this.listener = listener;
        this.actionCode = actionCode;
    }

    public void sendCartRequest() {
        HashMap<String, String> map = new HashMap<>();
        // Only these two keys are posted; productId and actionCode stay local.
        map.put("product_details_id", AppUtils.encode(productDetailsId));
        map.put("quantity", AppUtils.encode(quantity));
        new ApiCall(context, activity, url, map, this, Boolean.TRUE).send();
    }

    @Override
    public void onResult(String result, boolean isError) {
        // The result is handled only when isError is false. SUCCESS and FAILURE each show a message
        // and call the listener; any other result is ignored.
        if (!isError) {
            if (result.equals(ResponseCode.SUCCESS.toString())) {
                Boolean cartUpdated = Boolean.TRUE;
                // compareTo compares values, so a code boxed elsewhere with the same number still
                // matches.
                if (actionCode.compareTo(ADD_TO_CART) == 0) {
                    Integer messageType = ResultCodes.SUCCESS;
                    AppUtils.showMessage(context, context.getResources().getString(R.string.added_to_cart_successfully));
                } else if (actionCode.compareTo(REMOVE_FROM_CART) == 0) {
                    Integer messageType = ResultCodes.SUCCESS;
                    AppUtils.showMessage(context, context.getResources().getString(R.string.removed_from_cart_successfully));
                }
                // The listener gets the quantity that was requested, not one read from the reply.
                listener.onCartUpdated(cartUpdated, productId, productDetailsId, quantity);
            } else if (result.equals(ResponseCode.FAILURE.toString())) {
                Boolean cartUpdated = Boolean.FALSE;
                if (actionCode.compareTo(ADD_TO_CART) == 0) {
                    Integer messageType = ResultCodes.ERROR;
                    AppUtils.showMessage(context, context.getResources().getString(R.string.failed_to_add_to_cart));
                } else if (actionCode.compareTo(REMOVE_FROM_CART) == 0) {
                    Integer messageType = ResultCodes.ERROR;
                    AppUtils.showMessage(context, context.getResources().getString(R.string.failed_to_remove_from_cart));
                }
                listener.onCartUpdated(cartUpdated, productId, productDetailsId, quantity);
            }
        }
    }
}
