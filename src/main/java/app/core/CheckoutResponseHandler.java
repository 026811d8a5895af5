/*
 * Sends one request through ApiCall and turns its JSON reply into calls on a checkout screen's
 * listener, with kind choosing both how the request is built and how the reply is read. execute
 * starts the call and passes this object as the listener, so ApiCall later calls onResult with the
 * raw reply and an error flag. onResult handles the bank list and any unknown kind by itself, and
 * hands default address, cart quantity and review list replies to parseResponse. target is cast to
 * a different listener type for each kind, so the caller must pass an object of the type that kind
 * expects. argument must be a HashMap of parameters for every kind except cart quantity, where it
 * is a String.
 */
package app.core;

import android.app.Activity;
import android.content.Context;

import app.bank.BankItem;
import app.bank.BankListView;
import app.qrcode.ResultListener;
import app.shop.ui.CartListener;
import app.shop.ui.ReviewItem;
import app.shop.ui.ReviewListListener;

import com.fennotro.ecommerce.BillingInformation;
import com.fennotro.ecommerce.data.Address;
import com.fennotro.shreerecharge.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CheckoutResponseHandler implements ApiResponseListener {
    /**
     * Kind codes matched by every switch here; any other value of kind takes the default path,
     * which asks for a payment order and reports it to a ResultListener.
     */
    private final int defaultAddressKind = 1;
    private final int cartQuantityKind = 2;
    private final int reviewListKind = 3;
    private final int bankListKind = 4;

    /**
     * Set once in the constructor, so one instance only ever handles one kind of request.
     */
    public final int kind;

    public Context context;
    public Activity activity;
    public String url;
    public Object argument;
    public Object target;
    public Boolean showProgress;

    /**
     * Nothing is sent until this is called. Every kind except cart quantity passes argument
     * straight through as the request parameters, so for those kinds argument has to be a HashMap
     * or the cast fails.
     */
    public final void execute() {
        switch (this.kind) {
            case defaultAddressKind:
                new ApiCall(this.context, this.activity, this.url, (HashMap)this.argument, this, this.showProgress).send();
                break;
            case cartQuantityKind:
                HashMap<String, String> params = new HashMap<String, String>();
                // Here argument is the plain product id. It is encoded like every other value
                // (ApiCall decodes each one); updateCartQuantity later receives it as given.
                String encrepuid = (String)argument;
                String pid = AppUtils.encode(encrepuid);
                params.put("product_id", pid);
                new ApiCall(this.context, this.activity, this.url, params, this, this.showProgress).send();
                break;
            case reviewListKind:
                new ApiCall(this.context, this.activity, this.url, (HashMap)this.argument, this, this.showProgress).send();
                break;
            case bankListKind:
                new ApiCall(this.context, this.activity, this.url, (HashMap)this.argument, this, this.showProgress).send();
                break;
            default:
                new ApiCall(this.context, this.activity, this.url, (HashMap)this.argument, this, this.showProgress).send();
                break;
        }
    }

    @Override
    public final void onResult(String response, boolean error) {
        // When error is true, every kind except the bank list does nothing, so the listener is
        // never called.
        switch (this.kind) {
            case defaultAddressKind:
                if (!error) {
                    parseResponse(response);
                }
                break;
            case cartQuantityKind:
                if (!error) {
                    parseResponse(response);
                }
                break;
            case reviewListKind:
                if (!error) {
                    // "1" means there are no reviews
                    if(response.equals("1")) {
                        ArrayList<ReviewItem> reviewList = new ArrayList<>();
                        ((ReviewListListener)this.target).onReviewsLoaded(reviewList);
                    } else {
                        // Any other successful reply is read as a JSON array of reviews by the
                        // default branch of parseResponse.
                        parseResponse(response);
                    }
                }
                break;
            case bankListKind:
                // This branch builds the list even when error is true. If the reply is not a JSON
                // array, or an entry lacks any of the six fields read below, getString throws. The
                // catch keeps the banks read before that point, possibly none, and showBanks is
                // still called with them.
                ArrayList<BankItem> bankList = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String bankid = jsonObject.getString("BankID");
                        String bankName = jsonObject.getString("BANK_NAME");
                        String shortCode = jsonObject.getString("ShortCode");
                        String IMPS_Status = jsonObject.getString("IMPS_Status");
                        String NEFT_Status = jsonObject.getString("NEFT_Status");
                        String IsVerficationAvailable = jsonObject.getString("IsVerficationAvailable");

                        BankItem item = new BankItem(bankid, bankName, shortCode);
                        bankList.add(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ((BankListView)this.target).showBanks(bankList);
                break;
            default:
                if (!error) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");

                        // Only status "1" counts as success; any other value shows the server's
                        // message, and the listener is not called.
                        if(status.equals("1")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            String appId = data.getString("app_id");
                            String orderId = data.getString("orderId");
                            String callback = data.getString("callback");
                            callback = "https://" + this.context.getResources().getString(R.string.website_url) + "/" + callback;
                            String token = data.getString("token");
                            String env = data.getString("env");

                            ((ResultListener)this.target).onResult(appId, orderId, callback, token, env.toUpperCase());
                        } else {
                            String message = jsonObject.getString("message");
                            Integer messageType = ResultCodes.ERROR;
                            AppUtils.showMessage(this.context, message);
                        }
                    } catch (Exception e) {
                        // A parse failure, such as a field missing from data, is only logged and
                        // the user sees nothing.
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Reached from onResult only after a successful reply, for the default address, cart quantity
     * and review list kinds. The review list kind falls to the default branch here; the bank list
     * and unknown kinds never call this method.
     */
    public final void parseResponse(String response) {
        switch (this.kind) {
            case defaultAddressKind:
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject defaultAddressObject = jsonObject.getJSONObject("default_address");
                    String firstName = defaultAddressObject.getString("first_name");
                    String lastName = defaultAddressObject.getString("last_name");
                    String address = defaultAddressObject.getString("address");
                    String village = defaultAddressObject.getString("village");
                    String taluka = defaultAddressObject.getString("taluka");
                    String district = defaultAddressObject.getString("district");
                    String state = defaultAddressObject.getString("state");
                    String pinCode = defaultAddressObject.getString("pincode");
                    String mobileNo = defaultAddressObject.getString("mobile");

                    // The first Address value is left empty. The name is built from two parts
                    // joined by a space, and the street is joined to the village with a comma:
                    // first name "A", last name "B", address "12 Main Road" and village "Kote"
                    // give "A B" and "12 Main Road, Kote".
                    Address addressDetails = new Address("", firstName + " " + lastName, mobileNo, address + ", " + village, taluka, district, state, pinCode);
                    ((BillingInformation)this.target).showAddress(addressDetails);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case cartQuantityKind:
                // A reply of "1" is passed on as an empty rating id and review with a rating of
                // "0".
                if(response.equals("1")) {
                    ((CartListener) this.target).updateCartQuantity("", "0", "", (String)argument);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String rating = jsonObject.getString("rating");
                        String review = jsonObject.getString("review");
                        String ratingId = jsonObject.getString("rating_id");

                        ((CartListener) this.target).updateCartQuantity(ratingId, rating, review, (String)argument);
                    } catch (JSONException e) {
                        // A reply that is neither "1" nor an object with all three fields is only
                        // logged, so updateCartQuantity is not called.
                        e.printStackTrace();
                    }
                }
                break;
            default:
                // Entries are read in order. The first bad entry ends the loop, and the reviews
                // parsed before it are still delivered, so a reply that is not an array yields an
                // empty list.
                ArrayList<ReviewItem> reviewList = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String firstName = jsonObject.getString("first_name");
                        String lastName = jsonObject.getString("last_name");
                        String name = firstName + " " + lastName;
                        String updatedAt = jsonObject.getString("updated_at");
                        String rating = jsonObject.getString("rating");
                        String review = jsonObject.getString("review");

                        ReviewItem item = new ReviewItem(name, updatedAt, rating, review);
                        reviewList.add(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ((ReviewListListener)this.target).onReviewsLoaded(reviewList);
                break;
        }
    }

    public CheckoutResponseHandler(Context context, Activity activity, String url, Object argument, Object target, Boolean showProgress, int kind) {
        // Only stores its arguments; execute must be called to send the request.
        this.kind = kind;
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.argument = argument;
        this.target = target;
        this.showProgress = showProgress;
    }
}
