/*
 * Handles four kinds of server request in one ApiResponseListener. execute sends the request
 * chosen by type with this object as the listener. The reply comes back to onResult, which parses
 * it for the same type and passes the result to the listener, cast to the matching interface.
 * Every branch of onResult ignores replies flagged as errors.
 */
package app.core;

import android.app.Activity;
import android.content.Context;

import app.qrcode2.PaymentOrderCallback;
import app.shop.ui.CartScreen;
import app.shop.ui.WishlistCountListener;

import com.fennotro.ecommerce.CartActivity;
import com.fennotro.shreerecharge.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * type chooses both the request sent by execute and how onResult reads the reply: 0 for a
 * list of ids and names from url, 1 for a cart-removal reply from url, 2 for an item count, and anything else for a
 * call to url whose reply carries order and payment ids.
 */
public final class ResponseHandler implements ApiResponseListener {

    /**
     * type is final because execute and onResult both switch on it, and the reply must be read the
     * way its request was built.
     */
    public final int type;
    public Context context;
    public Activity activity;
    public String url;
    public Object payload;
    public Object listener;
    public Boolean showLoader;

    /**
     * payload and listener must match type: a HashMap and a RelationListCallback for 0, a HashMap
     * and a CartActivity for 1, a String id and a WishlistCountListener for 2, and a HashMap and a
     * PaymentOrderCallback otherwise. A mismatch fails with ClassCastException.
     */
    public ResponseHandler(Context context, Activity activity, String url, Object payload, Object listener, Boolean showLoader, int type) {
        this.type = type;
        this.context = context;
        this.url = url;
        this.payload = payload;
        this.listener = listener;
        this.showLoader = showLoader;
        this.activity = activity;
    }

    public void execute() {
        // Types 0, 1 and the default send payload unchanged to url; only type 2 builds its own
        // parameters.
        switch (type) {
            case 0:
                ApiCall api = new ApiCall(context, activity, url, (HashMap<String, String>) payload, this, showLoader);
                api.send();
                break;
            case 1: {
                ApiCall apiCall = new ApiCall(context, activity, url, (HashMap<String, String>) payload, this, showLoader);
                apiCall.send();
                break;
            }
            case 2: {
                HashMap<String, String> countParams = new HashMap<>();
                // For type 2, url is not an address: it is sent as the "type" parameter, payload
                // is sent as the "id", and the request goes to ITEM_COUNT_URL.
                countParams.put("type", AppUtils.encode(url));
                countParams.put("id", AppUtils.encode((String) payload));
                ApiCall apiCall = new ApiCall(context, activity, ApiUrls.ITEM_COUNT_URL, countParams, this, showLoader);
                apiCall.send();
                break;
            }
            default:
                ApiCall apiCall = new ApiCall(context, activity, url, (HashMap<String, String>) payload, this, showLoader);
                apiCall.send();
        }
    }

    @Override
    public void onResult(String result, boolean error) {
        switch (type) {
            case 0:
                if (!error) {
                    // The callback receives whatever was parsed before any exception; for example,
                    // if the third element has no "name", it gets two items, and a reply that is
                    // not a JSON array gives an empty list.
                    ArrayList<SelectableItem> items = new ArrayList<>();
                    try {
                        JSONArray jsonArray = new JSONArray(result);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String id = jsonObject.getString("id");
                            String name = jsonObject.getString("name");
                            items.add(new SelectableItem(id, name));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ((RelationListCallback) listener).onLoaded(items);
                }
                break;
            case 1:
                if (!error) {
                    // The reply is compared with the ResponseCode text, and any other reply shows
                    // nothing and calls no listener method.
                    if (result.equals(ResponseCode.CART_ITEM_REMOVED.toString())) {
                        AppUtils.showMessage(context, context.getResources().getString(R.string.removed_from_cart_successfully));
                        ((CartActivity) (CartScreen) listener).refreshCart();
                    } else if (result.equals(ResponseCode.CART_ITEM_NOT_REMOVED.toString())) {
                        AppUtils.showMessage(context, context.getResources().getString(R.string.failed_to_remove_from_cart));
                        Objects.requireNonNull((CartActivity) (CartScreen) listener);
                    }
                }
                break;
            case 2:
                if (!error) {
                    // A reply of "1" shows the invalid type message and does not call the
                    // listener.
                    if (result.equals("1")) {
                        AppUtils.showMessage(context, context.getResources().getString(R.string.invalid_type));
                    } else {
                        // count stays 0 when the JSON or the "count" key is missing or the value
                        // is not numeric, for example {"count":"abc"}, and the listener is still
                        // called with it.
                        Integer count = 0;
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String userCount = jsonObject.getString("count");
                            try {
                                count = Integer.parseInt(userCount);
                            } catch (Exception e) {
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ((WishlistCountListener) listener).onCountReceived(count);
                    }
                }
                break;
            default:
                if (!error) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Only status "1" reaches the callback with the order and payment ids; any
                        // other status shows the server's message.
                        if (jsonObject.getString("status").equals("1")) {
                            String r_order_id = jsonObject.getString("r_order_id");
                            String payment_id = jsonObject.getString("payment_id");
                            String recharge_id = "";

                            if (jsonObject.has("recharge_id"))
                                recharge_id = jsonObject.getString("recharge_id");

                            ((PaymentOrderCallback) listener).onResult(r_order_id, payment_id);
                        } else {
                            String message = jsonObject.getString("message");
                            AppUtils.showMessage(context, message);
                        }
                    } catch (Exception e) {
                        // A missing key, including a missing "message", lands here and is only
                        // printed, so the user sees nothing.
                        e.printStackTrace();
                    }
                }
                break;
        }
    }
}
