/*
 * Sends one request through ApiCall and parses the reply in one of three ways chosen by mode,
 * casting owner to the matching callback type. Mode 1 reads a product list and renders up to six
 * products in a two-column grid on the shop fragment. Mode 2 reads partner onboarding credentials
 * and starts onboarding. Any other mode reads a payment order and either hands it to a payment
 * callback or shows the server's message. Error replies are ignored in every mode, since ApiCall
 * has already reported them.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import app.shop.ui.TopProductsView;
import app.shop.ui.ProductListAdapter;
import app.ui.listeners.CategoryGridSizer;
import app.ui.listeners.TopProductsClickListener;
import com.fennotro.ecommerce.data.Product;
import com.fennotro.ecommerce.data.ProductDetails;
import com.fennotro.shreerecharge.R;
import com.fennotro.ui.EcommerceFragmentNew;
import payment.PaymentCallback;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import app.onboarding.PartnerCallback;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.florent37.shapeofview.shapes.RoundRectView;

public final class ResponseParser implements ApiResponseListener {
    public final int mode;
    public Context context;
    public Activity activity;
    public String endpoint;
    /**
     * A raw map whose values must be encrypted Strings, because ApiCall decrypts each one.
     */
    public HashMap params;
    public Object owner;
    public Boolean showProgress;

    public ResponseParser(Context context, Activity activity, String endpoint, HashMap params, Object owner, Boolean showProgress, int mode) {
        this.mode = mode;
        this.context = context;
        this.endpoint = endpoint;
        this.params = params;
        this.owner = owner;
        this.showProgress = showProgress;

        this.activity = activity;
    }

    /**
     * All three branches send the same call; mode only matters when the reply arrives.
     */
    public void execute() {
        switch (mode) {
            case 1:
                ApiCall apiCall = new ApiCall(context, activity, endpoint, params, this, showProgress);
                apiCall.send();
                break;
            case 2:
                ApiCall apiCall1 = new ApiCall(context, activity, endpoint, params, this, showProgress);
                apiCall1.send();
                break;
            default:
                ApiCall apiCall2 = new ApiCall(context, activity, endpoint, params, this, showProgress);
                apiCall2.send();
                break;
        }
    }

    @Override
    public void onResult(String result, boolean error) {
        switch (mode) {
            case 1:
                if (!error) {
                    ArrayList<Product> products = new ArrayList<>();
                    // A parse failure ends the loop and keeps the products read so far, so the
                    // grid still shows those.
                    try {
                        JSONObject mainObject = new JSONObject(result);

                        JSONArray productsArray = mainObject.getJSONArray("products");
                        for (int i = 0; i < productsArray.length(); i++) {
                            JSONObject productObject = productsArray.getJSONObject(i);

                            String product_id = productObject.getString("product_id");
                            String product_name = productObject.getString("product_name");
                            String description = productObject.getString("description");
                            String brand_id = productObject.getString("brand_id");
                            String brand_name = productObject.getString("brand_name");
                            String image = productObject.getString("image");
                            // Any value other than "0" counts as in the wishlist.
                            Boolean in_wishlist = !productObject.getString("in_wishlist").equals("0");
                            String rating = productObject.getString("rating");
                            try {
                                // Rounds half-up to one decimal and then strips zeros: "4.25"
                                // gives "4.3", "4.0" gives "4", and non-numeric text gives "0".
                                rating = (new BigDecimal(rating)).setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
                            } catch (Exception e) {
                                rating = (new BigDecimal(0)).setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
                            }

                            ArrayList<ProductDetails> productDetailsList = new ArrayList<>();
                            JSONArray variantsArray = productObject.getJSONArray("varients");
                            for (int j = 0; j < variantsArray.length(); j++) {
                                JSONObject variantObject = variantsArray.getJSONObject(j);

                                String detailsID = variantObject.getString("product_details_id");
                                String size = variantObject.getString("size");
                                try {
                                    // toPlainString keeps stripped values readable: "2.500" gives
                                    // "2.5" and "500" stays "500" rather than "5E+2". The cart
                                    // quantity below is treated the same way.
                                    size = new BigDecimal(size).stripTrailingZeros().toPlainString();
                                } catch (Exception e) {
                                    size = new BigDecimal(0).stripTrailingZeros().toPlainString();
                                }
                                String measurementUnit = variantObject.getString("measurement_unit");
                                String unitName = variantObject.getString("unit_name");
                                String unitPrice = variantObject.getString("unit_price");
                                String discount = variantObject.getString("discount");
                                String cart_quantity = variantObject.getString("cart_quantity");
                                try {
                                    cart_quantity = new BigDecimal(cart_quantity).stripTrailingZeros().toPlainString();
                                } catch (Exception e) {
                                    cart_quantity = new BigDecimal(0).stripTrailingZeros().toPlainString();
                                }

                                productDetailsList.add(new ProductDetails(detailsID, size, measurementUnit, unitName, unitPrice, discount, cart_quantity));
                            }

                            products.add(new Product(product_id, product_name, description, brand_id, brand_name, image, rating, in_wishlist, productDetailsList));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The owner must be an EcommerceFragmentNew; when its context field is null,
                    // all UI work is skipped.
                    EcommerceFragmentNew v = (EcommerceFragmentNew) ((TopProductsView) owner);
                    if (v.context != null) {
                        if (products.size() > 0) {
                            int productCount = products.size();
                            // Example: 9 products show 6, 3 are padded with one null to 4, and 4
                            // stay 4. Counts under six are padded only when odd, and a count of
                            // six or more is capped at 6.
                            if (productCount >= 6) productCount = 6;
                            else {
                                // pad an odd count with empty cells to fill the two-column grid
                                if (productCount % 2 != 0) {
                                    int pending = 2 - (productCount % 2);
                                    for (int i = 0; i < pending; i++) {
                                        products.add(null);
                                    }
                                    productCount = products.size();
                                }
                            }
                            new ProductListAdapter(v.requireContext(), v.requireActivity(), v.topProductsGrid, R.layout.product_view_2, productCount, products).renderProducts();
                            v.topProductsGrid.getViewTreeObserver().addOnGlobalLayoutListener(new CategoryGridSizer(v));
                            // The list, including any null padding, also goes to the view-all
                            // listener.
                            v.topProductsViewAll.setOnClickListener(new TopProductsClickListener(v, products));
                        } else {
                            // An empty list hides the whole section, and in both cases the shimmer
                            // is hidden and the grid shown.
                            v.topProductsLayout.setVisibility(View.GONE);
                        }
                        v.topProductsShimmer.setVisibility(View.GONE);
                        v.topProductsGrid.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 2:
                if (!error) {
                    try {
                        JSONObject mainObject = new JSONObject(result);

                        // getParams-side keys must all be present: getString throws on a missing
                        // one, and the catch below then shows a fixed message.
                        String partner_id = mainObject.getString("partnerId");
                        String jwt_token = mainObject.getString("jwt");
                        String customer_display_id = mainObject.getString("customer_display_id");

                        ((PartnerCallback) owner).startOnboarding(partner_id, jwt_token, customer_display_id);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure here, including a missing key or an owner that is not a
                        // PartnerCallback, ends in this message.
                        AppUtils.showMessage(context, "Unable to start onboarding. Please try again.");
                    }
                }
                break;
            default:
                if (!error) {
                    try {
                        JSONObject mainObject = new JSONObject(result);
                        String status = mainObject.getString("status");
                        // Status "1" hands the order to the payment callback; any other status
                        // shows the server's message.
                        if (status.equals("1")) {
                            String order_id = mainObject.getString("order_id");
                            String merchant_id = mainObject.getString("merchant_id");
                            String token = mainObject.getString("token");
                            String callback = mainObject.getString("callback");
                            // Every key read in this branch must be present, since getString
                            // throws on a missing one and the reply is then dropped.
                            String url = mainObject.getString("url");

                            ((PaymentCallback) owner).onPayment(order_id, merchant_id, token, callback);
                        } else {
                            String message = mainObject.getString("message");
                            AppUtils.showMessage(context, message);
                        }
                    } catch (Exception e) {
                        // Failures are only printed, so the user sees no message.
                        e.printStackTrace();
                    }
                }
                break;
        }
    }
}
