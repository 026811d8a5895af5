/*
 * Draws product cards straight into a ViewGroup and keeps them in step with cart and wishlist
 * replies. renderProducts clears the container, inflates itemLayoutRes itemCount times and binds
 * card i to products.get(i). For each card it builds a variant popup whose VariantMenuListener
 * fills the price and cart views. The card's buttons start a CartRequestTask or WishlistRequest
 * with this adapter as listener. On a true status the callbacks change the matching Product in
 * products and call renderProducts again, so every card is rebuilt from the data.
 */
package app.shop.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.TextView;



import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.ecommerce.ProductDetailsActivity;
import com.fennotro.ecommerce.data.Product;
import com.fennotro.ecommerce.data.ProductDetails;
import com.fennotro.shreerecharge.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.DeviceUtils;
import app.util.InputUtils;

public final class ProductListAdapter implements CartUpdateListener, WishlistListener {

    public Context context;
    public Activity activity;
    public ViewGroup container;
    public int itemLayoutRes;
    /**
     * The number of cards drawn. It must not exceed products.size(), since renderProducts calls
     * products.get(i) for each card.
     */
    public int itemCount;
    /**
     * This is the caller's list itself, changed in place by the callbacks. A null entry gives an
     * invisible card that still takes its place.
     */
    public ArrayList<Product> products;

    public ProductListAdapter(
        Context context, Activity activity, ViewGroup container, int itemLayoutRes, int itemCount, ArrayList<Product> products) {
        this.context = context;
        this.activity = activity;
        this.container = container;
        this.itemLayoutRes = itemLayoutRes;
        this.itemCount = itemCount;
        this.products = products;
    }

    @Override
    public void onCartUpdated(Boolean status, String productID, String productDetailsID, String quantity) {
        // A false status does nothing here, so views changed by a click stay as they are until the
        // next render.
        if (status) {
            for (int i = 0; i < products.size(); i++) {
                Product product = products.get(i);
                if (product != null) {
                    if (product.getProduct_id().equals(productID)) {
                        ArrayList<ProductDetails> detailsList = product.getDetails_list();
                        for (int j = 0; j < detailsList.size(); j++) {
                            ProductDetails productDetails = detailsList.get(j);
                            if (productDetails.getProduct_details_id().equals(productDetailsID)) {
                                // Stores the requested quantity as the variant's cart count, which
                                // VariantMenuListener shows whenever that variant is selected.
                                productDetails.setCart_quantity(quantity);
                                detailsList.set(j, productDetails);
                                product.setDetails_list(detailsList);
                                products.set(i, product);
                                // Rebuilds every card. The break ends only the variant loop, so
                                // other products with the same id are still checked.
                                renderProducts();
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onWishlistUpdated(Boolean status, String productID, Integer actionCode) {
        if (status) {
            for (int i = 0; i < products.size(); i++) {
                Product product = products.get(i);
                if (product != null) {
                    if (product.getProduct_id().equals(productID)) {
                        product.setInWishlist(actionCode == WishlistRequest.ADD_TO_WISHLIST);
                        products.set(i, product);
                        // Renders once for each product whose id matches.
                        renderProducts();
                    }
                }
            }
        }
    }

    public void renderProducts() {
        // Clearing first keeps repeated renders from stacking cards.
        this.container.removeAllViews();
        for (int i = 0; i < itemCount; i++) {
            // With a null parent the root's layout_ attributes are not applied; the addView call
            // below gives the card default layout params.
            View view = LayoutInflater.from(context).inflate(itemLayoutRes, null);

            RoundRectView discountView = view.findViewById(R.id.discountView);
            ImageView ivAddWishlist = view.findViewById(R.id.ivAddWishlist);
            ImageView ivRemoveWishlist = view.findViewById(R.id.ivRemoveWishlist);
            ImageView ivProductImage = view.findViewById(R.id.ivProductImage);
            TextView tvProductName = view.findViewById(R.id.tvProductName);
            TextView tvAmount = view.findViewById(R.id.tvAmount);
            LinearLayout llPreviousAmount = view.findViewById(R.id.llPreviousAmount);
            TextView tvPreviousRupee = view.findViewById(R.id.tvPreviousRupee);
            TextView tvPreviousAmount = view.findViewById(R.id.tvPreviousAmount);
            ImageView ivAddToCart = view.findViewById(R.id.ivAddToCart);
            LinearLayout countLayout = view.findViewById(R.id.countLayout);
            ImageView ivRemove = view.findViewById(R.id.ivRemove);
            TextView tvCount = view.findViewById(R.id.tvCount);
            ImageView ivAdd = view.findViewById(R.id.ivAdd);
            RatingBar ratingBar = view.findViewById(R.id.ratingBar);
            TextView tvProductVariant = view.findViewById(R.id.tvProductVariant);
            TextView tvProductID = view.findViewById(R.id.tvProductID);
            TextView tvProductDetailsID = view.findViewById(R.id.tvProductDetailsID);
            TextView tvDiscount = view.findViewById(R.id.tvDiscount);


            // OR-ing the flag adds strike-through to the old price without dropping the other
            // paint flags.
            tvPreviousRupee.setPaintFlags(tvPreviousRupee.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            tvPreviousAmount.setPaintFlags(tvPreviousAmount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            Product product = products.get(i);
            // The card stays in the container and keeps its space, but shows nothing.
            if (product == null) {
                view.setVisibility(View.INVISIBLE);
            } else {
                tvProductID.setText(product.getProduct_id());
                tvProductName.setText(product.getProduct_name());
                AppUtils.loadImage(context, ivProductImage, product.getImage());

                BigDecimal averageRating;
                try {
                    averageRating = new BigDecimal(product.getAverage_rating());
                } catch (Exception e) {
                    averageRating = BigDecimal.ZERO;
                }

                // A zero or unparsable rating hides the bar instead of showing zero stars.
                if (averageRating.compareTo(BigDecimal.ZERO) == 0) {
                    ratingBar.setVisibility(View.INVISIBLE);
                } else {
                    ratingBar.setVisibility(View.VISIBLE);
                    ratingBar.setRating(averageRating.floatValue());
                }

                if (product.getInWishlist()) {
                    ivAddWishlist.setVisibility(View.INVISIBLE);
                    ivRemoveWishlist.setVisibility(View.VISIBLE);
                } else {
                    ivAddWishlist.setVisibility(View.VISIBLE);
                    // This is GONE here but INVISIBLE above, so the remove icon gives up its space
                    // while the add icon shows.
                    ivRemoveWishlist.setVisibility(View.GONE);
                }

                ArrayList<ProductDetails> detailsList = product.getDetails_list();
                PopupMenu popup = new PopupMenu(context, tvProductVariant);
                // Each variant becomes one menu item. Its order is its index j, which
                // VariantMenuListener uses to look it up. Its id is the parsed product_details_id,
                // or 0 if that is not a number.
                for (int j = 0; j < detailsList.size(); j++) {
                    ProductDetails productDetails = detailsList.get(j);
                    String title = productDetails.getSize() + " " + DeviceUtils.capitalize(productDetails.getUnit_name());

                    Integer id;
                    try {
                        id = Integer.parseInt(productDetails.getProduct_details_id());
                    } catch (Exception e) {
                        id = 0;
                    }

                    popup.getMenu().add(0, id, j, title);
                }

                popup.setOnMenuItemClickListener(new VariantMenuListener(detailsList, tvProductDetailsID, tvProductVariant, discountView, llPreviousAmount, tvPreviousAmount, tvDiscount, tvAmount, ivAddToCart, countLayout, tvCount));
                // Preselect the first variant
                Integer id;
                try {
                    // Each shown product needs at least one variant; an empty list makes get(0)
                    // throw.
                    id = Integer.parseInt(detailsList.get(0).getProduct_details_id());
                } catch (Exception e) {
                    id = 0;
                }
                // Runs the click handler for the item with that id, so VariantMenuListener fills
                // the price, variant id and cart views before the card is shown.
                popup.getMenu().performIdentifierAction(id, 0);
                tvProductVariant.setOnClickListener(new MenuShowClickListener(popup));
            }

            TextView productIdCopy = tvProductID;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ProductDetailsActivity.class);
                    // The product id is taken from tvProductID and passed under the key ProductID.
                    InputUtils.putTextExtra(productIdCopy, intent, "ProductID");
                    context.startActivity(intent);
                }
            });

            TextView productIdHolder = tvProductID;
            // tvProductDetailsID holds the variant last picked in the popup, so cart requests go
            // to that variant.
            TextView productDetailsIdSource = tvProductDetailsID;
            ImageView cartIconCopy = ivAddToCart;
            ivAddToCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The add button is swapped for the count row before the reply arrives; a
                    // successful reply then re-renders the cards from the data.
                    cartIconCopy.setVisibility(View.INVISIBLE);
                    countLayout.setVisibility(View.VISIBLE);
                    // A first add always asks for quantity 1.
                    new CartRequestTask(context, activity, ApiUrls.CART_URL, InputUtils.getTextValue(productIdHolder), InputUtils.getTextValue(productDetailsIdSource), "1", ProductListAdapter.this, CartRequestTask.ADD_TO_CART).sendCartRequest();
                }
            });

            ivAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer count;
                    try {
                        // The count on screen is the base. Unparsable text counts as 0, so + then
                        // asks for 1.
                        count = Integer.parseInt(tvCount.getText().toString().trim());
                    } catch (Exception e) {
                        count = 0;
                    }

                    // The new total is sent, not a step: a count of 2 sends "3".
                    count++;
                    new CartRequestTask(context, activity, ApiUrls.CART_URL, InputUtils.getTextValue(productIdHolder), InputUtils.getTextValue(productDetailsIdSource), count.toString(), ProductListAdapter.this, CartRequestTask.ADD_TO_CART).sendCartRequest();
                }
            });

            ivRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer count;
                    try {
                        count = Integer.parseInt(tvCount.getText().toString().trim());
                    } catch (Exception e) {
                        count = 0;
                    }

                    // Only counts above 1 are lowered, so at 1 the click sends nothing and never
                    // asks for 0. A count of 3 sends "2".
                    if (count > 1) {
                        count--;
                        new CartRequestTask(context, activity, ApiUrls.CART_URL, InputUtils.getTextValue(productIdHolder), InputUtils.getTextValue(productDetailsIdSource), count.toString(), ProductListAdapter.this, CartRequestTask.REMOVE_FROM_CART).sendCartRequest();
                    }
                }
            });

            ivAddWishlist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On success, onWishlistUpdated marks the product and the re-render swaps the
                    // two wishlist icons.
                    new WishlistRequest(context, activity, ApiUrls.WISHLIST_URL, InputUtils.getTextValue(productIdHolder), ProductListAdapter.this, WishlistRequest.ADD_TO_WISHLIST).execute();
                }
            });

            ivRemoveWishlist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new WishlistRequest(context, activity, ApiUrls.WISHLIST_URL, InputUtils.getTextValue(productIdHolder), ProductListAdapter.this, WishlistRequest.REMOVE_FROM_WISHLIST).execute();
                }
            });

            // Cards are appended in index order, matching products.
            container.addView(view);
        }
    }
}
