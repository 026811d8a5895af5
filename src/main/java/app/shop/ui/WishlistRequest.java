/*
 * Sends one wishlist add or remove call for a product and turns the server's reply into a toast
 * and a callback. execute packs the encoded product id and action type into parameters for
 * ApiCall, which later calls onResult with the reply. onResult shows a message for each reply it
 * knows and then reports success or failure to the WishlistListener with the same product id and
 * action type. A transport error, or a reply it does not know, reaches no listener.
 */
package app.shop.ui;

import android.app.Activity;
import android.content.Context;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.AppUtils;
import app.core.ResponseCode;

import com.fennotro.shreerecharge.R;

import java.util.HashMap;

public final class WishlistRequest implements ApiResponseListener {
    public Context context;
    public Activity activity;
    public String apiUrl;
    public String productId;
    public WishlistListener listener;
    public Integer actionType;

    /**
     * These action codes are sent as the type parameter and handed back to the listener, so it
     * knows which change was made.
     */
    public static final Integer ADD_TO_WISHLIST = 1;
    public static final Integer REMOVE_FROM_WISHLIST = 2;

    public WishlistRequest(Context context, Activity activity, String apiUrl, String productId, WishlistListener listener, Integer actionType) {
        this.context = context;
        this.activity = activity;
        this.apiUrl = apiUrl;
        this.productId = productId;
        this.listener = listener;
        this.actionType = actionType;
    }

    public void execute() {
        HashMap<String, String> params = new HashMap<>();
        params.put("product_id", AppUtils.encode(productId));
        params.put("type", AppUtils.encode(actionType.toString()));
        ApiCall apiCall = new ApiCall(context, activity, apiUrl, params, this, true);
        apiCall.send();
    }

    @Override
    public void onResult(String result, boolean error) {
        if (!error) {
            Boolean isSuccessfully = false;
            if(result.equals(ResponseCode.SUCCESS.toString())) {
                isSuccessfully = true;
                if(actionType.compareTo(ADD_TO_WISHLIST) == 0) {
                    AppUtils.showToast(context, context.getResources().getString(R.string.added_to_wishlist_successfully));

                } else if(actionType.compareTo(REMOVE_FROM_WISHLIST) == 0) {
                    AppUtils.showToast(context, context.getResources().getString(R.string.removed_from_wishlist_successfully));
                }
            } else if(result.equals(ResponseCode.FAILURE.toString())) {
                if(actionType.compareTo(ADD_TO_WISHLIST) == 0) {
                    isSuccessfully = false;
                    AppUtils.showToast(context, context.getResources().getString(R.string.failed_to_add_to_wishlist));

                } else if(actionType.compareTo(REMOVE_FROM_WISHLIST) == 0) {
                    isSuccessfully = false;
                    AppUtils.showToast(context, context.getResources().getString(R.string.failed_to_remove_from_wishlist));
                }
            } else if(result.equals("3")) {
                isSuccessfully = false;
                AppUtils.showToast(context, context.getResources().getString(R.string.already_in_wishlist));

            } else if(result.equals("4")) {
                isSuccessfully = false;
                AppUtils.showToast(context, context.getResources().getString(R.string.invalid_type));
            } else {
                return;
            }
            listener.onWishlistUpdated(isSuccessfully, productId, actionType);
        }
    }
}
