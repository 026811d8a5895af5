package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.ecommerce.data.Cart;
import com.fennotro.shreerecharge.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.shop.ui.CartScreen;
import app.shop.ui.CartUpdateListener;
import app.ui.AddToCartClickListener;
import app.ui.DecrementCartQuantityListener;
import app.ui.IncrementCartQuantityListener;
import app.ui.ProductClickListener;

/**
 * The customer's cart: one row per product variant with its price, a quantity stepper and a remove
 * button, and the cart total. Checkout hands the cart and its total to BillingInformation. Every
 * change is made on the server and the cart is then loaded again.
 */
public class CartActivity extends AppCompatActivity implements CartScreen, CartUpdateListener, ApiResponseListener {

    public static final int CHECKOUT_REQUEST = 4821;

    public ArrayList<Cart> cartItems = new ArrayList<>();
    public String cartTotal = "0";

    public LinearLayout cartItemsLayout;
    public View emptyView, checkoutView;
    public TextView totalText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        getSupportActionBar().setTitle(R.string.my_cart);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        cartItemsLayout = findViewById(R.id.llCartItems);
        emptyView = findViewById(R.id.empty_view);
        checkoutView = findViewById(R.id.checkoutView);
        totalText = findViewById(R.id.tvTotalAmount);

        checkoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cartItems.size() > 0) {
                    Intent intent = new Intent(CartActivity.this, BillingInformation.class);
                    intent.putExtra("CartList", cartItems);
                    intent.putExtra("CartTotal", cartTotal);
                    startActivityForResult(intent, CHECKOUT_REQUEST);
                }
            }
        });

        refreshCart();
    }

    /** Loads the cart from the server and redraws it. */
    public void refreshCart() {
        new ApiCall(this, this, ApiUrls.CART, new HashMap<>(), this, true).send();
    }

    /**
     * The cart reply is an array of {product_id, product_details_id, product_name, image, size,
     * unit_name, unit_price, discount, quantity, cgst_rate, sgst_rate, igst_rate}; anything else is
     * an empty cart.
     */
    @Override
    public void onResult(String result, boolean error) {
        if (error) {
            return;
        }
        ArrayList<Cart> items = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(result);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                items.add(new Cart(object.getString("product_id"), object.getString("product_details_id"), object.getString("product_name"),
                        object.getString("image"), object.getString("size"), object.getString("unit_name"), object.getString("unit_price"),
                        object.getString("discount"), object.getString("quantity"), object.getString("cgst_rate"),
                        object.getString("sgst_rate"), object.getString("igst_rate")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        showCart(items);
    }

    /**
     * Draws one row per line. A line's price is the unit price less its discount percent, rounded
     * to whole units as at checkout, times the quantity.
     */
    public void showCart(ArrayList<Cart> items) {
        cartItems = items;
        cartItemsLayout.removeAllViews();
        BigDecimal total = BigDecimal.ZERO;
        for (Cart cart : items) {
            View row = LayoutInflater.from(this).inflate(R.layout.cart_item_view, null);
            ImageView productImage = row.findViewById(R.id.ivProductImage);
            TextView nameText = row.findViewById(R.id.tvProductName);
            TextView variantText = row.findViewById(R.id.tvProductVariant);
            TextView amountText = row.findViewById(R.id.tvAmount);
            TextView quantityText = row.findViewById(R.id.tvQuantity);
            TextView productIdText = row.findViewById(R.id.tvProductID);
            TextView productDetailsIdText = row.findViewById(R.id.tvProductDetailsID);

            BigDecimal lineAmount = discountedPrice(cart).multiply(number(cart.getQuantity()));
            total = total.add(lineAmount);

            AppUtils.loadImage(this, productImage, cart.getImage());
            nameText.setText(cart.getProduct_name());
            variantText.setText(cart.getSize() + " " + cart.getUnit_name());
            amountText.setText(lineAmount.stripTrailingZeros().toPlainString());
            quantityText.setText(cart.getQuantity());
            productIdText.setText(cart.getProduct_id());
            productDetailsIdText.setText(cart.getProduct_details_id());

            row.setOnClickListener(new ProductClickListener(this, productIdText));
            row.findViewById(R.id.ivAdd).setOnClickListener(new IncrementCartQuantityListener(this, quantityText, productIdText, productDetailsIdText));
            row.findViewById(R.id.ivRemove).setOnClickListener(new DecrementCartQuantityListener(this, quantityText, productIdText, productDetailsIdText));
            row.findViewById(R.id.ivDelete).setOnClickListener(new AddToCartClickListener(this, productDetailsIdText));
            cartItemsLayout.addView(row);
        }
        cartTotal = total.stripTrailingZeros().toPlainString();
        totalText.setText(cartTotal);
        emptyView.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
        checkoutView.setVisibility(items.size() == 0 ? View.GONE : View.VISIBLE);
    }

    public static BigDecimal discountedPrice(Cart cart) {
        BigDecimal unitPrice = number(cart.getUnit_price());
        BigDecimal discount = number(cart.getDiscount());
        if (discount.compareTo(BigDecimal.ZERO) > 0) {
            return unitPrice.subtract(discount.multiply(unitPrice).divide(new BigDecimal(100))).setScale(0, RoundingMode.HALF_UP);
        }
        return unitPrice;
    }

    /** The value as a number; text that is not a number counts as 0. */
    public static BigDecimal number(String value) {
        try {
            return new BigDecimal(value);
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    /** A quantity change was answered: a successful one is shown by loading the cart again. */
    @Override
    public void onCartUpdated(Boolean status, String productID, String productDetailsId, String quantity) {
        if (status) {
            refreshCart();
        }
    }

    /** Back from checkout: an order placed there has emptied the cart on the server. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CHECKOUT_REQUEST) {
            refreshCart();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
