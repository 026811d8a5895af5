package app.qrcode2;

import android.app.Activity;
import android.content.Context;

import app.core.ApiResponseListener;
import app.core.AppUtils;
import checkout.CheckoutSession;
import com.fennotro.shreerecharge.R;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Passes the razor_key field of an API response on to the checkout session, or says that
 * something went wrong when the reply holds none.
 */
public final class RazorpayKeyLoader implements ApiResponseListener {
    public CheckoutSession callback;

    // Only the callback is kept; the other arguments are not used here.
    public RazorpayKeyLoader(Context context, Activity activity, String  costumUrl, HashMap params, CheckoutSession callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(String result, boolean isError) {
        if(!isError) {
            try {
                JSONObject paymentJSON = new JSONObject(result);
                String razorKey = paymentJSON.getString("razor_key");
                callback.onRazorKey(razorKey);
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showMessage(callback.activity, callback.activity.getResources().getString(R.string.something_went_wrong));
            }
        }
    }
}
