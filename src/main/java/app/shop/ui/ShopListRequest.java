package app.shop.ui;

import android.app.Activity;
import android.content.Context;

import com.fennotro.ecommerce.data.Category;
import com.fennotro.ecommerce.data.Product;
import com.fennotro.ecommerce.data.ProductDetails;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.ApiCall;
import app.core.ApiResponseListener;

/**
 * Loads a list for a shop screen and hands it over parsed. kind CATEGORIES: the reply is an array
 * of {category_id, category_name, category_image} and the listener is a CategoryListener. kind
 * PRODUCTS: the reply is {"products": [...]} or a bare array of products (a bare "1" means none)
 * and the listener is a ProductListListener. Nothing is handed over when the request fails.
 */
public final class ShopListRequest implements ApiResponseListener {

    public static final int CATEGORIES = 4;
    public static final int PRODUCTS = 5;

    public Context context;
    public Activity activity;
    public String url;
    public HashMap<String, String> params;
    public Object listener;
    public Boolean showProgress;
    public int kind;

    public ShopListRequest(Context context, Activity activity, String url, HashMap<String, String> params, Object listener, Boolean showProgress, int kind) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.params = params;
        this.listener = listener;
        this.showProgress = showProgress;
        this.kind = kind;
    }

    public void send() {
        new ApiCall(context, activity, url, params, this, showProgress).send();
    }

    @Override
    public void onResult(String result, boolean error) {
        if (error) {
            return;
        }
        if (kind == CATEGORIES) {
            ((CategoryListener) listener).onCategoriesLoaded(parseCategories(result));
        } else {
            ((ProductListListener) listener).onProductsLoaded(parseProducts(result));
        }
    }

    /** Items read before a malformed one are kept. */
    public static ArrayList<Category> parseCategories(String result) {
        ArrayList<Category> categories = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(result);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                categories.add(new Category(object.getString("category_id"), object.getString("category_name"), object.getString("category_image")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return categories;
    }

    /**
     * Same reading as the shop home's product lists: "in_wishlist" other than "0" means in the
     * wishlist, the rating is rounded to one decimal, sizes and cart quantities lose trailing
     * zeros, and a value that is not a number counts as 0. Products read before a malformed one are
     * kept.
     */
    public static ArrayList<Product> parseProducts(String result) {
        ArrayList<Product> products = new ArrayList<>();
        try {
            String text = result.trim();
            JSONArray array = text.startsWith("{") ? new JSONObject(text).getJSONArray("products") : new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                ArrayList<ProductDetails> details = new ArrayList<>();
                JSONArray variants = object.getJSONArray("varients");
                for (int j = 0; j < variants.length(); j++) {
                    JSONObject variant = variants.getJSONObject(j);
                    details.add(new ProductDetails(variant.getString("product_details_id"), plainNumber(variant.getString("size")),
                            variant.getString("measurement_unit"), variant.getString("unit_name"), variant.getString("unit_price"),
                            variant.getString("discount"), plainNumber(variant.getString("cart_quantity"))));
                }
                String rating;
                try {
                    rating = new BigDecimal(object.getString("rating")).setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
                } catch (Exception e) {
                    rating = BigDecimal.ZERO.toPlainString();
                }
                products.add(new Product(object.getString("product_id"), object.getString("product_name"), object.getString("description"),
                        object.getString("brand_id"), object.getString("brand_name"), object.getString("image"), rating,
                        !object.getString("in_wishlist").equals("0"), details));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return products;
    }

    /** "2.50" gives "2.5", "100.00" gives "100", and text that is not a number gives "0". */
    public static String plainNumber(String value) {
        try {
            return new BigDecimal(value).stripTrailingZeros().toPlainString();
        } catch (Exception e) {
            return BigDecimal.ZERO.toPlainString();
        }
    }
}
