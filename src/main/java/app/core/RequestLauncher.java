/*
 * Runs one of two requests through ApiCall and serves as its listener, with mode choosing both.
 * Mode 0 submits a transfer request with the caller's parameter map and reports the outcome to a
 * ResultCallback. Any other mode fetches product details for one product id and hands the review
 * count to the review screen. payload and listener are untyped and cast according to mode, so
 * their runtime types must match it.
 */
package app.core;

import android.app.Activity;
import android.content.Context;

import app.shop.ui.ReviewView;
import app.shop.ui.StockCodes;
import com.fennotro.ecommerce.ReviewActivity;
import com.fennotro.shreerecharge.R;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public final class RequestLauncher implements ApiResponseListener {
    public Activity activity;
    public Context context;
    public Object listener;
    public Object payload;
    public Object showProgress;
    /**
     * Fixed at construction; the same value picks both the request sent and the handling of its
     * reply.
     */
    public final int mode;

    public RequestLauncher(Context context, Activity activity, Object payload, Object listener, Boolean showProgress, int mode) {
        this.mode = mode;
        this.context = context;
        this.listener = listener;
        this.showProgress = showProgress;
        this.activity = activity;
        this.payload = payload;
    }

    public void execute() {
        switch (mode) {
            case 0:
                // The map is passed as is, so its values must already be encrypted, as ApiCall
                // decrypts each one.
                new ApiCall(context, activity, ApiUrls.TRANSFER_REQUEST_URL, (HashMap<String, String>) payload, this, (Boolean) showProgress).send();
                break;
            default:
                HashMap<String, String> params = new HashMap<>();
                // Both values are encrypted here because ApiCall decrypts every parameter before
                // it builds the body.
                params.put("type", AppUtils.encrypt(StockCodes.THIRD.toString ()));
                params.put("product_id", AppUtils.encrypt((String) payload));

                new ApiCall(context, activity, ApiUrls.PRODUCT_DETAILS_URL, params, this, (Boolean) showProgress).send();
                break;
        }
    }

    @Override
    public void onResult(String result, boolean error) {
        switch (mode) {
            case 0:
                // Error replies are ignored here, since ApiCall has already reported them.
                if (!error) {
                    if (result.equals(ResponseCode.SUCCESS.toString())) {
                        ((ResultCallback) listener).onComplete(true, result);
                    } else {
                        // Known failure codes show a message (the SILENT code shows none) and then
                        // report onComplete(false, result). Any other text returns without calling
                        // the listener.
                        if (result.equals(ResponseCode.TRANSFER_FAILED.toString())) {
                            AppUtils.showMessage(context, context.getResources().getString(R.string.failed_to_submit_money_transfer_service_request));
                        } else if (result.equals(ResponseCode.SILENT.toString())) {
                            // reported to the callback without a message
                        } else if (result.equals(ResponseCode.CHARGES_NOT_FOUND.toString())) {
                            AppUtils.showMessage(context, context.getResources().getString(R.string.charges_not_found));
                        } else if (result.equals(ResponseCode.LOW_BALANCE.toString())) {
                            AppUtils.showMessage(context, context.getResources().getString(R.string.low_wallet_balance));
                        } else {
                            return;
                        }

                        ((ResultCallback) listener).onComplete(false, result);
                    }
                }
                break;
            default:
                if (!error) {
                    // count stays 0 when the reply is not valid JSON or its count is not numeric,
                    // e.g. "count":"abc" gives 0, and the reviews still load.
                    int count = 0;
                    try {
                        JSONObject mainObject = new JSONObject(result);
                        String str_count = mainObject.getString("count");
                        try {
                            count = Integer.parseInt(str_count);
                        } catch (Exception e) {
                            // a non-numeric count leaves zero
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The listener must be a ReviewActivity, or the casts throw.
                    Objects.requireNonNull(((ReviewActivity) ((ReviewView) listener))).totalCount = count;

                    ((ReviewActivity) ((ReviewView) listener)).loadReviews();
                }
                break;
        }
    }
}
