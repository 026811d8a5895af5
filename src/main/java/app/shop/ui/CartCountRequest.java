package app.shop.ui;

import android.app.Activity;
import android.content.Context;

import com.fennotro.ui.EcommerceFragmentNew;

import java.util.HashMap;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;

/**
 * Asks how many lines the cart holds and shows the number on the shop home's cart icon. A reply
 * that is not a number counts as an empty cart.
 */
public final class CartCountRequest implements ApiResponseListener {

    public Context context;
    public Activity activity;
    public EcommerceFragmentNew fragment;

    public CartCountRequest(Context context, Activity activity, EcommerceFragmentNew fragment) {
        this.context = context;
        this.activity = activity;
        this.fragment = fragment;
    }

    public void send() {
        new ApiCall(context, activity, ApiUrls.CART_COUNT, new HashMap<>(), this, false).send();
    }

    @Override
    public void onResult(String result, boolean error) {
        if (error || fragment.context == null) {
            return;
        }
        int count;
        try {
            count = Integer.parseInt(result.trim());
        } catch (Exception e) {
            count = 0;
        }
        fragment.cartCount = count;
        // Rebuilds the options menu, whose cart icon is drawn with the count.
        fragment.requireActivity().invalidateOptionsMenu();
    }
}
