package checkout;

import android.app.Activity;

import app.core.ApiCall;
import app.core.ApiUrls;
import app.qrcode2.RazorpayKeyLoader;

import com.fennotro.shreerecharge.R;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultWithDataListener;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Opens Razorpay checkout for one payment. The key id is first loaded from the server
 * (RazorpayKeyLoader), then checkout opens for the amount (in paise) and the gateway order id,
 * offering only the methods whose flag is true. Razorpay reports the result to the activity,
 * which implements PaymentResultWithDataListener.
 */
public final class CheckoutSession {
    public Activity activity;
    public PaymentResultWithDataListener listener;
    public String amount;
    public String orderId;
    public Boolean netBanking;
    public Boolean card;
    public Boolean upi;
    public Boolean wallet;

    public CheckoutSession(Activity activity, PaymentResultWithDataListener listener, String amount, String orderId, Boolean netBanking, Boolean card, Boolean upi, Boolean wallet) {
        this.activity = activity;
        this.listener = listener;
        this.amount = amount;
        this.orderId = orderId;
        this.netBanking = netBanking;
        this.card = card;
        this.upi = upi;
        this.wallet = wallet;
    }

    /**
     * Asks the server for the key id; checkout opens in onRazorKey.
     */
    public void open() {
        HashMap<String, String> params = new HashMap<>();
        RazorpayKeyLoader keyLoader = new RazorpayKeyLoader(activity, activity, ApiUrls.RAZORPAY_KEY, params, this);
        new ApiCall(activity, activity, ApiUrls.RAZORPAY_KEY, params, keyLoader, true).send();
    }

    public void onRazorKey(String razorKey) {
        Checkout checkout = new Checkout();
        checkout.setKeyID(razorKey);
        try {
            JSONObject options = new JSONObject();
            options.put("name", activity.getResources().getString(R.string.app_name));
            options.put("currency", "INR");
            options.put("amount", amount);
            if (orderId != null && !orderId.isEmpty()) {
                options.put("order_id", orderId);
            }
            JSONObject method = new JSONObject();
            method.put("netbanking", netBanking);
            method.put("card", card);
            method.put("upi", upi);
            method.put("wallet", wallet);
            options.put("method", method);
            checkout.open(activity, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
