/*
 * Sends one request through ApiCall and feeds the JSON reply to the screen or listener held in
 * target. kind decides how the reply is read. execute sends the same params with this object as
 * the listener for every kind, and ApiCall calls onResult back with the raw reply and an error
 * flag. onResult handles the customer lookup, token and order replies itself. It passes collection
 * report, weekly best seller and featured product replies to parseResponse. The two product kinds
 * share the same parsing, then fill sections of an EcommerceFragmentNew directly, showing at most
 * four products each and hiding the section's card when the list is empty.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import app.qrcode.TokenListener;
import app.qrcode2.OrderCreatedCallback;
import app.shop.ui.ProductListAdapter;
import app.ui.listeners.FeaturedProductsClickListener;
import app.ui.listeners.ProductGridSizer;
import app.ui.listeners.WeeklyBestSellersClickListener;

import com.fennotro.data.QRCollection;
import com.fennotro.ecommerce.data.Product;
import com.fennotro.ecommerce.data.ProductDetails;
import com.fennotro.reports.QRCollectionReport;
import com.fennotro.shreerecharge.R;
import com.fennotro.ui.EcommerceFragmentNew;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import android.widget.LinearLayout;
import com.github.florent37.shapeofview.shapes.RoundRectView;

/**
 * kind decides how the reply is handled and which type target is cast to: 0 QRCollectionReport, 1
 * SelectionListener, 2 and 3 EcommerceFragmentNew, 4 TokenListener, any other value OrderCreatedCallback.
 */
public final class EcommerceResponseHandler implements ApiResponseListener {
    /**
     * Kind codes for the switches below; the class comment gives the target type each one needs.
     */
    private final int collectionReportKey = 0;
    private final int customerResponseKey = 1;
    private final int weeklyBestSellerKey = 2;
    private final int featuredProductsKey = 3;
    private final int tokenKey = 4;

    /**
     * Set once in the constructor, so one instance handles one kind of reply.
     */
    public final int kind;

    public Context context;
    public Activity activity;
    public String url;
    public HashMap params;
    public Object target;
    public Boolean showProgress;

    /**
     * Every branch sends the same request, so kind only matters once the reply arrives; nothing is
     * sent until this is called.
     */
    public final void execute() {
        switch (this.kind) {
            case weeklyBestSellerKey:
                new ApiCall(this.context, this.activity, this.url, this.params, this, this.showProgress).send();
                break;
            case featuredProductsKey:
                new ApiCall(this.context, this.activity, this.url, this.params, this, this.showProgress).send();
                break;
            case tokenKey:
                new ApiCall(this.context, this.activity, this.url, this.params, this, this.showProgress).send();
                break;
            case collectionReportKey:
                new ApiCall(this.context, this.activity, this.url, this.params, this, this.showProgress).send();
                break;
            case customerResponseKey:
                new ApiCall(this.context, this.activity, this.url, this.params, this, this.showProgress).send();
                break;
            default:
                new ApiCall(this.context, this.activity, this.url, this.params, this, this.showProgress).send();
                break;
        }
    }

    @Override
    public final void onResult(String response, boolean error) {
        // When error is true, every branch does nothing, and no listener or screen is updated.
        switch (this.kind) {
            case collectionReportKey:
                if(!error) {
                    // "1" means there are no collections
                    if(response.equals("1")) {
                        ArrayList<QRCollection> qrCollectionArrayList = new ArrayList<>();
                        ((QRCollectionReport) this.target).displayCollections(qrCollectionArrayList);
                    } else {
                        // Any other reply is read by parseResponse as a JSON array of collections.
                        parseResponse(response);
                    }
                }
                break;
            case customerResponseKey:
                if (!error) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        // message is read before status is checked. A reply without it therefore
                        // throws here even when status is "1", and the catch drops the whole
                        // reply.
                        String message = jsonObject.getString("message");

                        if(status.equals("1")) {
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            String id = dataObject.getString("customer_id");
                            String firstName = dataObject.getString("first_name");
                            String lastName = dataObject.getString("last_name");
                            // The name passed on is the first and last name joined by one space.
                            String customerName = firstName + " " + lastName;
                            String displayId = dataObject.getString("customer_display_id");
                            String businessName = dataObject.getString("business_name");
                            String avatar = dataObject.getString("photo_file");

                            ((SelectionListener)this.target).onSelected(id, customerName, displayId, businessName, avatar);
                        } else {
                            // Any status other than "1" shows the server's message and leaves the
                            // listener uncalled.
                            Integer messageType = ResultCodes.ERROR;
                            AppUtils.showMessage(this.context, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case weeklyBestSellerKey:
                if (!error) {
                    parseResponse(response);
                }
                break;
            case featuredProductsKey:
                if(!error) {
                    parseResponse(response);
                }
                break;
            case tokenKey:
                if (!error) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");

                        if(status.equals("1")) {
                            // On status "1" the token is handed on; message is read only when the
                            // request fails.
                            String token = jsonObject.getString("token");
                            ((TokenListener)this.target).onTokenReceived(token);
                        } else {
                            String message = jsonObject.getString("message");
                            Integer messageType = ResultCodes.ERROR;
                            AppUtils.showMessage(context, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                if (!error) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");

                        if(status.equals("1")) {
                            // On success the r_order_id value goes to the OrderCreatedCallback; a
                            // parse failure is only logged.
                            String order_id = jsonObject.getString("r_order_id");
                            ((OrderCreatedCallback)this.target).onOrderCreated(order_id);
                        } else {
                            String message = jsonObject.getString("message");
                            Integer messageType = ResultCodes.ERROR;
                            AppUtils.showMessage(context, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Reached from onResult only on success, and only for kinds 0, 2 and 3. The collection report
     * case is written after default, but Java matches case labels by value, not by position. Kind
     * 0 therefore still lands in its own branch, and default here serves only the featured
     * products kind.
     */
    public final void parseResponse(String response) {
        switch (this.kind) {
            case weeklyBestSellerKey: {
                ArrayList<Product> weeklyBestSellerList = new ArrayList<>();
                try {
                    // Expects an object with a "products" array, where each product has a
                    // "varients" array of size and price options. A missing field in any product
                    // or variant throws and ends parsing, but the products already added are kept.
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("products");
                    for (int index = 0; index < jsonArray.length(); index++) {
                        JSONObject productObject = jsonArray.getJSONObject(index);
                        String productId = productObject.getString("product_id");
                        String productName = productObject.getString("product_name");
                        String description = productObject.getString("description");
                        String brandId = productObject.getString("brand_id");
                        String brandName = productObject.getString("brand_name");
                        String image = productObject.getString("image");
                        // Any in_wishlist value other than "0" counts as in the wishlist.
                        Boolean inWishlist = (!productObject.getString("in_wishlist").equals("0"));
                        String rating = productObject.getString("rating");
                        try {
                            // Rounds half up to one decimal, then drops trailing zeros: "4.25"
                            // gives "4.3" and "4.00" gives "4". A value BigDecimal can't parse
                            // gives "0".
                            rating = new BigDecimal(rating).setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
                        } catch (Exception e) {
                            rating = BigDecimal.ZERO.toPlainString();
                        }

                        ArrayList<ProductDetails> detailsArrayList = new ArrayList<>();
                        JSONArray varientsArray = productObject.getJSONArray("varients");
                        for (int subIndex = 0; subIndex < varientsArray.length(); subIndex++) {
                            JSONObject variantObject = varientsArray.getJSONObject(subIndex);
                            String productDetailsId = variantObject.getString("product_details_id");
                            String productSize = variantObject.getString("size");
                            try {
                                // Drops trailing zeros without rounding, so "500.00" gives "500"
                                // and "1.50" gives "1.5". toPlainString turns "100.0" into "100"
                                // rather than exponent form.
                                productSize = new BigDecimal(productSize).stripTrailingZeros().toPlainString();
                            } catch (Exception e) {
                                productSize = BigDecimal.ZERO.toPlainString();
                            }
                            String measurementUnitId = variantObject.getString("measurement_unit");
                            String measurementUnit = variantObject.getString("unit_name");
                            String price = variantObject.getString("unit_price");
                            String discount = variantObject.getString("discount");
                            String qty = variantObject.getString("cart_quantity");
                            try {
                                // The cart quantity is normalised the same way, and a non-numeric
                                // quantity becomes "0".
                                qty = new BigDecimal(qty).stripTrailingZeros().toPlainString();
                            } catch (Exception e) {
                                qty = BigDecimal.ZERO.toPlainString();
                            }

                            ProductDetails productDetails = new ProductDetails(productDetailsId, productSize, measurementUnitId, measurementUnit, price, discount, qty);
                            detailsArrayList.add(productDetails);
                        }

                        Product product = new Product(productId, productName, description, brandId, brandName, image, rating, inWishlist, detailsArrayList);
                        weeklyBestSellerList.add(product);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                EcommerceFragmentNew fragment = (EcommerceFragmentNew) this.target;
                // A null rootView means the fragment's view is gone, so the parsed list is dropped
                // and no views are touched.
                if (fragment.rootView != null) {
                    if (weeklyBestSellerList.size() > 0) {
                        // show at most four products
                        int count = weeklyBestSellerList.size() < 4 ? weeklyBestSellerList.size() : 4;
                        // Only the first count products are rendered, while the view-all listener
                        // gets the full list.
                        new ProductListAdapter(fragment.requireContext(), fragment.requireActivity(), fragment.weeklyBestSellersLayout, R.layout.product_view_3, count, weeklyBestSellerList).renderProducts();
                        fragment.weeklyViewAll.setOnClickListener(new WeeklyBestSellersClickListener(fragment, weeklyBestSellerList));
                    } else {
                        fragment.weeklyBestSellersCard.setVisibility(View.GONE);
                    }
                    // The progress indicator is hidden and the layout shown whether or not
                    // products came back; an empty list hides the whole card.
                    fragment.weeklyBestSellersProgress.setVisibility(View.GONE);
                    fragment.weeklyBestSellersLayout.setVisibility(View.VISIBLE);
                }
                break;
            }
            default: {
                ArrayList<Product> featuredProductsList = new ArrayList<>();
                try {
                    // Same reply layout, and the same normalising of rating, size and quantity, as
                    // the weekly best seller branch; only the section it fills differs.
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("products");
                    for (int index = 0; index < jsonArray.length(); index++) {
                        JSONObject productObject = jsonArray.getJSONObject(index);
                        String productId = productObject.getString("product_id");
                        String productName = productObject.getString("product_name");
                        String description = productObject.getString("description");
                        String brandId = productObject.getString("brand_id");
                        String brandName = productObject.getString("brand_name");
                        String image = productObject.getString("image");
                        Boolean inWishlist = (!productObject.getString("in_wishlist").equals("0"));
                        String rating = productObject.getString("rating");
                        try {
                            rating = new BigDecimal(rating).setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
                        } catch (Exception e) {
                            rating = BigDecimal.ZERO.toPlainString();
                        }

                        ArrayList<ProductDetails> detailsArrayList = new ArrayList<>();
                        JSONArray varientsArray = productObject.getJSONArray("varients");
                        for (int subIndex = 0; subIndex < varientsArray.length(); subIndex++) {
                            JSONObject variantObject = varientsArray.getJSONObject(subIndex);
                            String productDetailsId = variantObject.getString("product_details_id");
                            String productSize = variantObject.getString("size");
                            try {
                                productSize = new BigDecimal(productSize).stripTrailingZeros().toPlainString();
                            } catch (Exception e) {
                                productSize = BigDecimal.ZERO.toPlainString();
                            }
                            String measurementUnitId = variantObject.getString("measurement_unit");
                            String measurementUnit = variantObject.getString("unit_name");
                            String price = variantObject.getString("unit_price");
                            String discount = variantObject.getString("discount");
                            String qty = variantObject.getString("cart_quantity");
                            try {
                                qty = new BigDecimal(qty).stripTrailingZeros().toPlainString();
                            } catch (Exception e) {
                                qty = BigDecimal.ZERO.toPlainString();
                            }

                            ProductDetails productDetails = new ProductDetails(productDetailsId, productSize, measurementUnitId, measurementUnit, price, discount, qty);
                            detailsArrayList.add(productDetails);
                        }

                        Product product = new Product(productId, productName, description, brandId, brandName, image, rating, inWishlist, detailsArrayList);
                        featuredProductsList.add(product);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                EcommerceFragmentNew fragment = (EcommerceFragmentNew) this.target;
                if (fragment.rootView != null) {
                    if (featuredProductsList.size() > 0) {
                        // The grid shows at most four cells. With fewer than four products, an odd
                        // count is padded with null entries: 3 products get one null and a count
                        // of 4, 1 product gets one null and a count of 2, and 2 products stay at
                        // 2.
                        int count = 4;
                        if (featuredProductsList.size() < 4) {
                            count = featuredProductsList.size();
                            // pad with empty cells so the grid fills whole rows of two
                            int remainder = count % 2;
                            if (remainder != 0) {
                                int padding = 2 - remainder;
                                for (int p = 0; p < padding; p++) {
                                    featuredProductsList.add(null);
                                }
                                count = featuredProductsList.size();
                            }
                        }
                        // The padded list, nulls included, goes both to ProductListAdapter and to
                        // the view-all listener below.
                        new ProductListAdapter(fragment.requireContext(), fragment.requireActivity(), fragment.featuredProductsGrid, R.layout.product_view_2, count, featuredProductsList).renderProducts();
                        // ProductGridSizer is registered as a global layout listener, so it runs
                        // once the grid has been laid out with the rendered cells.
                        fragment.featuredProductsGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ProductGridSizer(fragment));
                        fragment.featuredViewAll.setOnClickListener(new FeaturedProductsClickListener(fragment, featuredProductsList));
                    } else {
                        fragment.featuredProductsCard.setVisibility(View.GONE);
                    }
                    fragment.featuredProductsProgress.setVisibility(View.GONE);
                    fragment.featuredProductsGrid.setVisibility(View.VISIBLE);
                }
                break;
            }
            case collectionReportKey:
                ArrayList<QRCollection> collections = new ArrayList<>();
                try {
                    // This reply is a bare JSON array, not an object with a products field.
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String customerName = jsonObject.getString("customerName");
                        String createdAt = jsonObject.getString("created_at");
                        String upiTxnId = jsonObject.getString("upi_txn_id");
                        String utrNumber = jsonObject.getString("utr_number");
                        String businessName = jsonObject.getString("business_name");
                        String customerDisplayId = jsonObject.getString("customer_display_id");
                        String amount = jsonObject.getString("amount");

                        // keep the first name and shorten the rest to initials
                        String[] array = customerName.split(" ");
                        String name = "";
                        for(int j = 0; j < array.length; j++) {
                            if(j == 0) {
                                name = name + array[0];
                            } else if (!array[j].isEmpty()) {
                                // For example "First Middle Last" becomes "First M L". Two spaces
                                // in a row give an empty part, which is skipped.
                                name = name + " " + array[j].substring(0, 1);
                            }
                        }

                        QRCollection qrCollection = new QRCollection(name, createdAt, upiTxnId, utrNumber, businessName, customerDisplayId, amount);
                        collections.add(qrCollection);
                    }
                } catch (Exception e) {
                    // A bad entry ends the loop, but the collections read before it are still
                    // displayed.
                    e.printStackTrace();
                }

                ((QRCollectionReport) this.target).displayCollections(collections);
                break;
        }
    }

    public EcommerceResponseHandler(Context context, Activity activity, String url, HashMap params, Object target, Boolean showProgress, int kind) {
        // Only stores its arguments; execute must be called to send the request.
        this.kind = kind;
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.params = params;
        this.target = target;
        this.showProgress = showProgress;
    }
}
