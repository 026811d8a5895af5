/*
 * Sends an API request through ApiCall and turns the JSON reply into callbacks, choosing both the
 * parser and the listener interface by the integer type. A caller builds it with the
 * seven-argument constructor and calls execute; ApiCall reports back through onResult, which
 * parses inline or hands the body to parseResponse. The Object fields are shared slots: they hold
 * request settings for API use or, through the five-argument constructor, the payment-log header
 * strings that PaymentLog reads back. Type 1 fills the flash-sale section of a shop fragment;
 * other types report sub-categories, account limits, remitter data, a VPA or payment-option
 * switches.
 */
package app.paymentlog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.core.AppConstants;
import app.core.ResultCodes;
import app.core.ResponseCode;

import com.fennotro.ecommerce.data.Product;
import com.fennotro.ecommerce.data.ProductDetails;
import com.fennotro.ecommerce.data.SubCategory;
import com.fennotro.money_transfer.dmt.instant_pay.data.INSTPayBeneficiary;
import com.fennotro.shreerecharge.R;
import com.fennotro.ui.EcommerceFragmentNew;

import app.shop.ui.EcommerceCallback;
import app.shop.ui.SubCategoryListener;

import app.ui.listeners.CountdownFinishedListener;
import app.ui.listeners.PopupMenuOpenClickListener;
import app.ui.listeners.ProductDetailsClickListener;
import app.ui.listeners.ProductSizeMenuItemClickListener;

import device.ValueListener;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.qrcode.VpaListener;
import app.qrcode2.PaymentOptionsCallback;

import remitter.RemitterCallback;
import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.AppUtils;
import app.util.DeviceUtils;

public class ResponseHandler implements ApiResponseListener {

    public final int type; // Selects how the response is parsed and which listener gets it
    /**
     * Declared as Object so each slot can hold either a request value (Context, Activity, params
     * map, Boolean) or a log-header String, depending on which constructor ran; execute and
     * onResult cast them back, so what is stored must match how it is used.
     */
    public Object context;
    public Object activity;
    public String url;
    public Serializable params;
    public Object listener;
    public Object showProgress;

    /**
     * The listener must implement the interface that matches type, or onResult throws
     * ClassCastException. Type 1 needs EcommerceFragmentNew, 2 SubCategoryListener, 3
     * ValueListener, 4 RemitterCallback, 5 VpaListener, and any other type PaymentOptionsCallback.
     */
    public ResponseHandler(Context context, Activity activity, String url, HashMap<String, String> params, Object listener, Boolean showProgress, int type) {
        this.type = type;
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.params = params;
        this.listener = listener;
        this.showProgress = showProgress;
    }

    /**
     * Converts a reply body: type 1 as a product list with flash-sale times, any other type as a
     * sub-category array. onResult calls it for types 1 and 2.
     */
    public final void parseResponse(String response) {
        // Fallback menu item id used when a variant id is not an integer.
        Integer defaultId = 0;
        switch (type) {
            case 1: {
                ArrayList<Product> productList = new ArrayList<>();
                Date startTime = new Date();
                Date endTime = new Date();
                Boolean isFlashSaleOn = false;
                // Expected shape: an object with a "products" array, each product holding a
                // "varients" array, plus a "flash" object with time, end_time and status. Any
                // missing key jumps to the catch, keeping the products completed so far and
                // leaving later values at their defaults.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray productArray = jsonObject.getJSONArray("products");
                    for (int i = 0; i < productArray.length(); i++) {
                        JSONObject productObject = productArray.getJSONObject(i);
                        String product_id = productObject.getString("product_id");
                        String product_name = productObject.getString("product_name");
                        String description = productObject.getString("description");
                        String brand_id = productObject.getString("brand_id");
                        String brand_name = productObject.getString("brand_name");
                        String image = productObject.getString("image");
                        // Any in_wishlist value other than "0" counts as true.
                        Boolean in_wishlist = !productObject.getString("in_wishlist").equals("0");
                        String ratingText = productObject.getString("rating");
                        BigDecimal ratingValue;
                        try {
                            ratingValue = new BigDecimal(ratingText);
                        } catch (Exception e) {
                            ratingValue = BigDecimal.ZERO;
                        }
                        // Ratings round to one decimal, half up, then drop trailing zeros: "4.25"
                        // gives "4.3", "4.0" gives "4", and unparsable text gives "0".
                        String rating = ratingValue.setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();

                        ArrayList<ProductDetails> detailsList = new ArrayList<>();
                        JSONArray variantArray = productObject.getJSONArray("varients");
                        for (int j = 0; j < variantArray.length(); j++) {
                            JSONObject variantObject = variantArray.getJSONObject(j);
                            String product_details_id = variantObject.getString("product_details_id");
                            String sizeText = variantObject.getString("size");
                            BigDecimal sizeValue;
                            try {
                                sizeValue = new BigDecimal(sizeText);
                            } catch (Exception e) {
                                sizeValue = BigDecimal.ZERO;
                            }
                            // Trailing zeros are dropped but toPlainString avoids exponent form:
                            // "250.00" shows "250", and "100" stays "100" instead of "1E+2".
                            String size = sizeValue.stripTrailingZeros().toPlainString();
                            String measurement_unit = variantObject.getString("measurement_unit");
                            String unit_name = variantObject.getString("unit_name");
                            String unit_price = variantObject.getString("unit_price");
                            String discount = variantObject.getString("discount");
                            String cartQuantityText = variantObject.getString("cart_quantity");
                            BigDecimal cartQuantityValue;
                            try {
                                cartQuantityValue = new BigDecimal(cartQuantityText);
                            } catch (Exception e) {
                                cartQuantityValue = BigDecimal.ZERO;
                            }
                            // Same normalisation as size, so "2.0" becomes "2" and unparsable text
                            // "0".
                            String cart_quantity = cartQuantityValue.stripTrailingZeros().toPlainString();
                            detailsList.add(new ProductDetails(product_details_id, size, measurement_unit, unit_name, unit_price, discount, cart_quantity));
                        }
                        productList.add(new Product(product_id, product_name, description, brand_id, brand_name, image, rating, in_wishlist, detailsList));
                    }

                    JSONObject flashObject = jsonObject.getJSONObject("flash");
                    String time = flashObject.getString("time");
                    String end_time = flashObject.getString("end_time");
                    isFlashSaleOn = flashObject.getString("status").equals("1");
                    try {
                        // Both times use the device's default time zone and locale; an unparsable
                        // start time falls back to the current moment.
                        startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
                    } catch (Exception e) {
                        startTime = new Date();
                    }
                    try {
                        // An end time that fails to parse becomes the parse moment, which is not
                        // after the "now" taken below, so the sale is not shown.
                        endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(end_time);
                    } catch (Exception e) {
                        endTime = new Date();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Type 1 requires the listener to be the shop fragment; a null rootView means the
                // fragment has no view, so the reply is dropped without touching the UI.
                EcommerceFragmentNew fragment = (EcommerceFragmentNew) (EcommerceCallback) listener;
                if (fragment.rootView != null) {
                    Date now = new Date();
                    // The flash sale is only shown while it is running
                    if (isFlashSaleOn && productList.size() > 0 && now.after(startTime) && now.before(endTime)) {
                        // Countdown length is the time left until the end: ending at 18:00:00 when
                        // it is 17:30:00 gives 1800000 ms.
                        long remainingMillis = endTime.getTime() - now.getTime();
                        fragment.countdownView.setVisibility(View.VISIBLE);
                        fragment.countdownView.start(remainingMillis);
                        // Clearing first keeps a repeated reply from stacking a second copy of the
                        // product views.
                        fragment.llFlashProducts.removeAllViews();
                        for (int i = 0; i < productList.size(); i++) {
                            View view = LayoutInflater.from(fragment.requireContext())
                                    .inflate(R.layout.product_view_1, null);
                            ImageView ivProductImage = (ImageView) view.findViewById(R.id.ivProductImage);
                            TextView tvProductName = (TextView) view.findViewById(R.id.tvProductName);
                            TextView tvAmount = (TextView) view.findViewById(R.id.tvAmount);
                            LinearLayout llPreviousAmount = (LinearLayout) view.findViewById(R.id.llPreviousAmount);
                            TextView tvPreviousRupee = (TextView) view.findViewById(R.id.tvPreviousRupee);
                            TextView tvPreviousAmount = (TextView) view.findViewById(R.id.tvPreviousAmount);
                            TextView tvProductVariant = (TextView) view.findViewById(R.id.tvProductVariant);
                            TextView tvProductID = (TextView) view.findViewById(R.id.tvProductID);
                            tvPreviousRupee.setPaintFlags(tvPreviousRupee.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            tvPreviousAmount.setPaintFlags(tvPreviousAmount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                            Product product = productList.get(i);
                            tvProductID.setText(product.getProduct_id());
                            tvProductName.setText(product.getProduct_name());
                            AppUtils.loadImage(fragment.requireContext(), ivProductImage, product.getImage());

                            ArrayList<ProductDetails> details_list = product.getDetails_list();
                            PopupMenu menu = new PopupMenu(fragment.requireContext(), tvProductVariant);
                            for (int j = 0; j < details_list.size(); j++) {
                                ProductDetails details = details_list.get(j);
                                String title = details.getSize() + " " + DeviceUtils.capitalize(details.getUnit_name());
                                Integer itemId;
                                try {
                                    // Menu ids come from the variant id; non-numeric ids all fall
                                    // back to 0 and so share one id, while the order argument j
                                    // still keeps items in list order.
                                    itemId = Integer.parseInt(details.getProduct_details_id());
                                } catch (Exception e) {
                                    itemId = defaultId;
                                }
                                menu.getMenu().add(0, itemId.intValue(), j, title);
                            }
                            menu.setOnMenuItemClickListener(new ProductSizeMenuItemClickListener(details_list, tvProductVariant, llPreviousAmount, tvPreviousAmount, tvAmount));
                            // Preselect the first variant
                            Integer firstId;
                            try {
                                // An empty variant list throws inside this try and also yields 0;
                                // performIdentifierAction then finds no item and nothing is
                                // selected.
                                firstId = Integer.parseInt(details_list.get(0).getProduct_details_id());
                            } catch (Exception e) {
                                firstId = defaultId;
                            }
                            // Running the item action fires the ProductSizeMenuItemClickListener
                            // as a tap would, so the first matching variant is applied before the
                            // view is shown.
                            menu.getMenu().performIdentifierAction(firstId, 0);
                            tvProductVariant.setOnClickListener(new PopupMenuOpenClickListener(menu));
                            view.setOnClickListener(new ProductDetailsClickListener(fragment, tvProductID));
                            fragment.llFlashProducts.addView(view);
                        }
                        fragment.countdownView.setOnCountdownEndListener(new CountdownFinishedListener(fragment));
                    } else {
                        // Taken when the sale flag is off, no products were parsed, or the current
                        // time is outside the start and end times, including after a failed parse.
                        fragment.llFlashSale.setVisibility(View.GONE);
                    }
                    // The loading placeholder is hidden and the product row shown on both paths,
                    // so the shimmer never stays after a reply.
                    fragment.shimmerLayout.setVisibility(View.GONE);
                    fragment.llFlashProducts.setVisibility(View.VISIBLE);
                }
                return;
            }
            default: {
                // Expects a top-level JSON array of sub-category objects; on a parse error the
                // items read so far are still delivered, and the listener is called even when the
                // list is empty.
                ArrayList<SubCategory> subCategoryList = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String sub_category_id = jsonObject.getString("sub_category_id");
                        String sub_category_name = jsonObject.getString("sub_category_name");
                        String sub_category_img = jsonObject.getString("sub_category_img");
                        String category_id = jsonObject.getString("category_id");
                        String category_name = jsonObject.getString("category_name");
                        subCategoryList.add(new SubCategory(sub_category_id, sub_category_name, sub_category_img, category_id, category_name));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ((SubCategoryListener) listener).onSubCategoriesLoaded(subCategoryList);
                return;
            }
        }
    }


    /**
     * Every type builds the same ApiCall with this handler as its callback, so the reply arrives
     * in onResult. The casts need the seven-argument constructor; a handler from the log-header
     * constructor holds Strings in these slots and would throw ClassCastException here.
     */
    public final void execute() {
        switch (type) {
            case 1: {
                ApiCall apiRequest = new ApiCall((Context) context, (Activity) activity, url, (HashMap<String, String>) params, this, (Boolean) showProgress);
                apiRequest.send();
                break;
            }
            case 2: {
                ApiCall apiRequest = new ApiCall((Context) context, (Activity) activity, url, (HashMap<String, String>) params, this, (Boolean) showProgress);
                apiRequest.send();
                break;
            }
            case 3: {
                ApiCall apiRequest = new ApiCall((Context) context, (Activity) activity, url, (HashMap<String, String>) params, this, (Boolean) showProgress);
                apiRequest.send();
                break;
            }
            case 4: {
                ApiCall apiRequest = new ApiCall((Context) context, (Activity) activity, url, (HashMap<String, String>) params, this, (Boolean) showProgress);
                apiRequest.send();
                break;
            }
            case 5: {
                ApiCall apiRequest = new ApiCall((Context) context, (Activity) activity, url, (HashMap<String, String>) params, this, (Boolean) showProgress);
                apiRequest.send();
                break;
            }
            default: {
                ApiCall apiRequest = new ApiCall((Context) context, (Activity) activity, url, (HashMap<String, String>) params, this, (Boolean) showProgress);
                apiRequest.send();
                break;
            }
        }
    }

    @Override
    public final void onResult(String result, boolean isError) {
        switch (type) {
            case 1: {
                // A failed request ("") reads as a reply with no running sale.
                parseResponse(result);
                break;
            }
            case 2: {
                // Type 2 ignores failed requests, so the sub-category listener is not called at
                // all on error.
                if (!isError) {
                    parseResponse(result);
                }
                break;
            }
            case 3: {
                if (!isError) {
                    // Reads a "1"-means-on flag and two limits; a limit that fails to parse
                    // becomes 0, so "12.5" as the beneficiary limit yields 0 while the settlement
                    // limit keeps 12.5. A missing key skips the callback entirely.
                    int aeps_benificiary_limit = 0;
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        Boolean dmt_upi = jsonObject.getString("dmt_upi").equals("1");
                        String beneficiaryLimit = jsonObject.getString("aeps_beneficiary_limit");
                        try {
                            aeps_benificiary_limit = Integer.parseInt(beneficiaryLimit);
                        } catch (Exception ignored) {
                        }
                        String settlementLimit = jsonObject.getString("aeps_settlement_limit");
                        Double aeps_settlement_limit;
                        try {
                            aeps_settlement_limit = Double.parseDouble(settlementLimit);
                        } catch (Exception ignored) {
                            aeps_settlement_limit = 0.0;
                        }
                        ((ValueListener) listener).onValue(aeps_benificiary_limit, dmt_upi, aeps_settlement_limit);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case 4: {
                if (!isError) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String status = jsonObject.getString("status");
                        String message = jsonObject.getString("message");
                        Integer infoType = ResultCodes.INFO;
                        // The server message is shown for every status, before the status is
                        // examined.
                        AppUtils.showMessage((Context) context, message);

                        // These stay empty strings for statuses other than found; beneficiaries
                        // are always passed as an empty list.
                        String id = "", is_verified = "", name = "", mobile = "";
                        String total = "", consumed = "", remaining = "", imps = "", neft = "";
                        ArrayList<INSTPayBeneficiary> beneficiaries = new ArrayList<>();
                        if (status.equals(ResponseCode.REMITTER_FOUND.toString())) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            JSONObject remitter = data.getJSONObject("remitter");
                            id = remitter.getString("id");
                            is_verified = remitter.getString("is_verified");
                            name = remitter.getString("name");
                            mobile = remitter.getString("mobile");
                            // Only the first remitter_limit entry is used; an empty array throws
                            // JSONException and no callback is made.
                            JSONObject remitterLimit = data.getJSONArray("remitter_limit").getJSONObject(0);
                            JSONObject mode = remitterLimit.getJSONObject("mode");
                            imps = mode.getString("imps");
                            neft = mode.getString("neft");
                            JSONObject limit = remitterLimit.getJSONObject("limit");
                            total = limit.getString("total");
                            consumed = limit.getString("consumed");
                            remaining = limit.getString("remaining");
                        } else if (status.equals(ResponseCode.REMITTER_CREATED.toString())) {
                            id = jsonObject.getJSONObject("data").getJSONObject("remitter").getString("id");
                        }
                        ((RemitterCallback) listener).onApiResponse(status, id, is_verified, name, mobile, total,
                                consumed, remaining, beneficiaries, imps, neft);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case 5: {
                if (!isError) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Status "1" hands the VPA to the listener; any other status only shows
                        // the message, so the listener hears nothing.
                        if (jsonObject.getString("status").equals("1")) {
                            String vpa = jsonObject.getString("vpa");
                            ((VpaListener) listener).onVpaReceived(vpa);
                        } else {
                            String message = jsonObject.getString("message");
                            Integer errorType = ResultCodes.ERROR;
                            AppUtils.showMessage((Context) context, message);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }                }
                break;
            }
            // Any type other than 1 to 5, including 0 from the log-header constructor, lands here.
            default: {

                if (!isError) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // The three switches and three messages are required; any missing one
                        // throws and no callback is made. A switch is on only when its value is
                        // exactly "1". The callback takes upi, upi apps, then gateway, unlike this
                        // read order.
                        Boolean is_pgw_on = jsonObject.getString("pgw_status").equals("1");
                        Boolean is_upi_on = jsonObject.getString("upi").equals("1");
                        Boolean is_upi_app_on = jsonObject.getString("upi_apps").equals("1");
                        String pgw_error_msg = jsonObject.getString("pgw_msg");
                        String upi_error_msg = jsonObject.getString("upi_msg");
                        String upi_app_error_msg = jsonObject.getString("upi_app_msg");

                        Boolean is_ici_on = false;
                        Boolean is_collect_pay_on = false;
                        Boolean is_qr_on = false;
                        Boolean is_paytm_on = false;

                        String ici_error_msg = "";
                        String paytm_error_msg = "";

                        // The bank switch is read only when both its flag and message keys exist;
                        // otherwise it stays off with an empty message.
                        if (jsonObject.has("icici_bank") && jsonObject.has("icici_bank_msg")) {
                            is_ici_on = jsonObject.getString("icici_bank").equals("1");
                            ici_error_msg = jsonObject.getString("icici_bank_msg");
                        }

                        if (jsonObject.has("collect_pay")) {
                            is_collect_pay_on = jsonObject.getString("collect_pay").equals("1");
                        }

                        // "qr" takes precedence and "cf_qr" is consulted only when "qr" is absent,
                        // so {"qr":"0","cf_qr":"1"} leaves QR off.
                        if (jsonObject.has("qr")) {
                            is_qr_on = jsonObject.getString("qr").equals("1");
                        } else if (jsonObject.has("cf_qr")) {
                            is_qr_on = jsonObject.getString("cf_qr").equals("1");
                        }

                        if (jsonObject.has("paytm")) {
                            is_paytm_on = jsonObject.getString("paytm").equals("1");
                        }

                        if (jsonObject.has("paytm_message")) {
                            paytm_error_msg = jsonObject.getString("paytm_message");
                        }

                        Boolean pre_approved = false;
                        if (jsonObject.has("vpa")) {
                            pre_approved = jsonObject.getString("vpa").equals("1");
                        }

                        String pre_approved_message = "";
                        if (jsonObject.has("vpa_msg")) {
                            pre_approved_message = jsonObject.getString("vpa_msg");
                        }

                        ((PaymentOptionsCallback) listener).onSettingsChanged(is_upi_on, is_upi_app_on, is_pgw_on, is_ici_on,
                                is_collect_pay_on, is_qr_on, upi_error_msg,
                                upi_app_error_msg, pgw_error_msg, ici_error_msg, is_paytm_on, paytm_error_msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }
    }

    /**
     * Log-header constructor used by PaymentLog: type 0, with each slot holding a String as
     * showProgress=source, url=appId, context=SDK version, activity=orderId, params=root flag
     * text, listener=free space. PaymentLog.toString reads them back from these same slots, so
     * both sides must change together.
     */
    public ResponseHandler(String appId, String orderId, Boolean isDeviceRooted, String availableInternalSpace, String source) {
        this.type = 0;
        this.showProgress = source;
        this.url = appId;
        this.context = "1.7.26"; // SDK version reported in the payment log
        this.activity = orderId;
        // Boolean.toString gives "true" or "false"; a null argument throws NullPointerException
        // here.
        this.params = isDeviceRooted.toString();
        this.listener = availableInternalSpace;
    }

}
