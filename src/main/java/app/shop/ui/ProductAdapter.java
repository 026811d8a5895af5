/*
 * Recycler adapter for Product rows. bind fills each row from a Product, and the row's buttons
 * send cart and wishlist requests whose callbacks come back to the holder that sent them. The
 * holder keeps the product id and variant id in TextViews, and every click handler reads them back
 * from those views instead of from a stored Product. When a request succeeds, onCartUpdated or
 * onWishlistUpdated searches the shared products DataList by id, edits or removes the matching
 * entry, and tells callback that the data changed.
 */
package app.shop.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.TextView;

import app.core.AppUtils;

import recycler.BaseRecyclerAdapter;
import recycler.BaseViewHolder;
import recycler.DataList;
import recycler.ListAdapter;



import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.ecommerce.ProductDetailsActivity;
import com.fennotro.ecommerce.WishlistActivity;
import com.fennotro.ecommerce.data.Product;
import com.fennotro.ecommerce.data.ProductDetails;
import com.fennotro.shreerecharge.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import app.core.ApiUrls;
import app.util.DeviceUtils;
import app.util.InputUtils;

/**
 * Adapter that binds Product items into product_view_2 rows. Cart and wishlist changes made from a
 * row are written back into the shared products list and shown through callback.notifyDataSetChanged().
 */
public final class ProductAdapter extends BaseRecyclerAdapter {
    /**
     * The holder passes itself as the listener for the requests it starts. The results update the
     * adapter's shared list, not just this holder's views.
     */
    public final class ProductViewHolder extends BaseViewHolder<Product> implements CartUpdateListener, WishlistListener {
        public RoundRectView discountView;
        public TextView discountText;
        public ImageView addWishlistIcon, removeWishlistIcon, productImage;
        public TextView productNameText, amountText;
        public LinearLayout previousAmountLayout;
        public TextView previousRupeeText, previousAmountText;
        public ImageView addToCartButton;
        public LinearLayout countLayout;
        public ImageView removeButton;
        public TextView countText;
        public ImageView addButton;
        public RatingBar ratingBar;
        public TextView variantText;
        public TextView productIdText, productDetailsIdText;

        public ProductViewHolder(View view) {
            super(view);

            discountView = view.findViewById(R.id.discountView);
            discountText = view.findViewById(R.id.tvDiscount);
            addWishlistIcon = view.findViewById(R.id.ivAddWishlist);
            removeWishlistIcon = view.findViewById(R.id.ivRemoveWishlist);
            productImage = view.findViewById(R.id.ivProductImage);
            productNameText = view.findViewById(R.id.tvProductName);
            amountText = view.findViewById(R.id.tvAmount);
            previousAmountLayout = view.findViewById(R.id.llPreviousAmount);
            previousRupeeText = view.findViewById(R.id.tvPreviousRupee);
            previousAmountText = view.findViewById(R.id.tvPreviousAmount);
            addToCartButton = view.findViewById(R.id.ivAddToCart);
            countLayout = view.findViewById(R.id.countLayout);
            removeButton = view.findViewById(R.id.ivRemove);
            countText = view.findViewById(R.id.tvCount);
            addButton = view.findViewById(R.id.ivAdd);
            ratingBar = view.findViewById(R.id.ratingBar);
            variantText = view.findViewById(R.id.tvProductVariant);
            productIdText = view.findViewById(R.id.tvProductID);
            productDetailsIdText = view.findViewById(R.id.tvProductDetailsID);

            // Details open through context.startActivity, so no result comes back to this adapter;
            // the id is whatever bind last put into productIdText.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent productDetailsIntent = new Intent(context, ProductDetailsActivity.class);
                    InputUtils.putTextExtra(productIdText, productDetailsIntent, "ProductID");
                    context.startActivity(productDetailsIntent);
                }
            });

            addToCartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row switches to the counter before the server answers. onCartUpdated
                    // ignores failed requests, so nothing here switches the row back if the add
                    // fails.
                    addToCartButton.setVisibility(View.INVISIBLE);
                    countLayout.setVisibility(View.VISIBLE);

                    // This button always asks for a quantity of one, for the product and variant
                    // whose ids sit in the two id views.
                    CartRequestTask cartRequestTask = new CartRequestTask(context, activity, ApiUrls.CART_URL, InputUtils.getTextValue(productIdText), InputUtils.getTextValue(productDetailsIdText), "1", ProductViewHolder.this, CartRequestTask.ADD_TO_CART);
                    cartRequestTask.sendCartRequest();
                }
            });

            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The next quantity comes from the text countText shows, and empty or
                    // non-numeric text counts as zero. For example, a blank counter asks for 1 and
                    // a shown 3 asks for 4.
                    Integer count = 0;
                    try {
                        count = Integer.parseInt(countText.getText().toString().trim());
                    } catch (Exception e) {
                        count = 0;
                    }
                    count += 1;

                    // The request carries the new total quantity, not an increment, under the
                    // ADD_TO_CART action.
                    CartRequestTask cartRequestTask = new CartRequestTask(context, activity, ApiUrls.CART_URL, InputUtils.getTextValue(productIdText), InputUtils.getTextValue(productDetailsIdText), count.toString(), ProductViewHolder.this, CartRequestTask.ADD_TO_CART);
                    cartRequestTask.sendCartRequest();
                }
            });

            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Integer count = 0;
                    try {
                        count = Integer.parseInt(countText.getText().toString().trim());
                    } catch (Exception e) {
                        count = 0;
                    }

                    // The quantity is never lowered below one here
                    if(count > 1) {
                        // For example, a shown 3 becomes a request for a total of 2 under
                        // REMOVE_FROM_CART. A shown 1, or unreadable text read as 0, sends no
                        // request at all.
                        count = count - 1;
                        CartRequestTask cartRequestTask = new CartRequestTask(context, activity, ApiUrls.CART_URL, InputUtils.getTextValue(productIdText), InputUtils.getTextValue(productDetailsIdText), count.toString(), ProductViewHolder.this, CartRequestTask.REMOVE_FROM_CART);
                        cartRequestTask.sendCartRequest();
                    }
                }
            });

            addWishlistIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Wishlist requests carry only the product id, so a wishlist change applies to
                    // the whole product, not to one variant.
                    WishlistRequest wishlistRequest = new WishlistRequest(context, activity, ApiUrls.WISHLIST_URL, InputUtils.getTextValue(productIdText), ProductViewHolder.this, WishlistRequest.ADD_TO_WISHLIST);
                    wishlistRequest.execute();
                }
            });

            removeWishlistIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WishlistRequest wishlistRequest = new WishlistRequest(context, activity, ApiUrls.WISHLIST_URL, InputUtils.getTextValue(productIdText), ProductViewHolder.this, WishlistRequest.REMOVE_FROM_WISHLIST);
                    wishlistRequest.execute();
                }
            });
        }

        /**
         * On success, this finds the product with the matching id and, inside it, the variant with
         * the matching details id, then stores the count passed to this callback as that variant's
         * cart quantity. A failed request changes nothing.
         */
        @Override
        public void onCartUpdated(Boolean isSuccessful, String productId, String productDetailsId, String count) {
            if(isSuccessful) {
                for (int i = 0; i < products.size(); i++) {
                    Product product = (Product) products.items.get(i);
                    if(product.getProduct_id().equals(productId)) {
                        ArrayList<ProductDetails> productDetailList = product.getDetails_list();
                        for(int j = 0; j < productDetailList.size(); j++) {
                            ProductDetails productDetails = productDetailList.get(j);
                            if(productDetails.getProduct_details_id().equals(productDetailsId)) {
                                productDetails.setCart_quantity(count);
                                productDetailList.set(j, productDetails);
                                product.setDetails_list(productDetailList);
                                products.set(i, product);
                                callback.notifyDataSetChanged();
                                // This break ends only the variant search; the outer loop keeps
                                // scanning, so every list entry with this product id is updated.
                                break;
                            }
                        }
                    }
                }
            }
        }

        /**
         * On success, an ADD_TO_WISHLIST type sets the new wishlist flag to true and any other
         * type sets it to false. The matching product is then updated in place, or removed when it
         * left the wishlist while the activity is the wishlist screen.
         */
        @Override
        public void onWishlistUpdated(Boolean isSuccessfully, String productId, Integer type) {
            if(isSuccessfully) {
                for (int i = 0; i < products.size(); i++) {
                    Product product = (Product) products.items.get(i);
                    if(product.getProduct_id().equals(productId)) {
                        Boolean isWishlist = false;
                        if(type == WishlistRequest.ADD_TO_WISHLIST) {
                            isWishlist = true;
                        } else {
                            isWishlist = false;
                        }

                        // On the wishlist screen a product taken off the wishlist leaves the list
                        if(!isWishlist && (activity instanceof WishlistActivity)) {
                            // items and parallelItems lose the same index so the two lists stay
                            // aligned. The removal notice is raised only when skipNotify is off,
                            // and the full change notice below is sent either way.
                            products.items.remove(i);
                            products.parallelItems.remove(i);
                            if(!products.skipNotify) {
                                products.notifyRemoved(i, 1);
                            }
                        } else {
                            product.setInWishlist(isWishlist);
                            products.set(i, product);
                        }

                        // This is sent once for each matching product, after either the removal or
                        // the in-place update.
                        callback.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    public int layoutId;
    public Context context;
    public Activity activity;
    /**
     * products is the same DataList the list displays; the holders' callbacks change it in place
     * and then only ask callback to redraw.
     */
    public DataList<Product> products;
    public ListAdapter callback;

    public ProductAdapter(Context context, Activity activity, ListAdapter callback, DataList<Product> products) {
        this.context = context;
        this.activity = activity;
        this.layoutId = R.layout.product_view_2;
        this.callback = callback;
        this.products = products;
    }

    @Override
    public final boolean matches(Object item) {
        return item instanceof Product;
    }

    @Override
    public final BaseViewHolder createViewHolder(ViewGroup viewGroup) {
        View view = inflate(viewGroup, layoutId);
        return new ProductViewHolder(view);
    }

    @Override
    public final void bind(BaseViewHolder baseViewHolder, Object o) {
        ProductViewHolder productViewHolder = (ProductViewHolder) baseViewHolder;
        Product product = (Product) o;

        // The strike-through is added to the existing paint flags on the old price.
        productViewHolder.previousRupeeText.setPaintFlags(productViewHolder.previousRupeeText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        productViewHolder.previousAmountText.setPaintFlags(productViewHolder.previousAmountText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        productViewHolder.productIdText.setText(product.getProduct_id());
        productViewHolder.productNameText.setText(product.getProduct_name());

        AppUtils.loadImage(context, productViewHolder.productImage, product.getImage());

        // A missing or unreadable average rating counts as zero. compareTo is used rather than
        // equals, so "0" and "0.00" both count as zero and hide the bar while it keeps its space.
        // A value such as "4.5" is passed on as 4.5f.
        BigDecimal rating = BigDecimal.ZERO;
        try {
            rating = new BigDecimal(product.getAverage_rating());
        } catch (Exception e) {
            rating = BigDecimal.ZERO;
        }
        if(rating.compareTo(BigDecimal.ZERO) == 0) {
            productViewHolder.ratingBar.setVisibility(View.INVISIBLE);
        } else {
            productViewHolder.ratingBar.setVisibility(View.VISIBLE);
            productViewHolder.ratingBar.setRating(rating.floatValue());
        }

        // Only one wishlist icon shows at a time. The add icon keeps its space when hidden, while
        // the hidden remove icon takes up no layout space.
        if(product.getInWishlist()) {
            productViewHolder.addWishlistIcon.setVisibility(View.INVISIBLE);
            productViewHolder.removeWishlistIcon.setVisibility(View.VISIBLE);
        } else {
            productViewHolder.addWishlistIcon.setVisibility(View.VISIBLE);
            productViewHolder.removeWishlistIcon.setVisibility(View.GONE);
        }

        ArrayList<ProductDetails> productDetailList = product.getDetails_list();

        // A new PopupMenu is built on every bind and anchored to variantText, so it always lists
        // the variants of the product bound now.
        PopupMenu popupMenu = new PopupMenu(context, productViewHolder.variantText);
        for(int i = 0; i < productDetailList.size(); i++) {
            ProductDetails productDetails = productDetailList.get(i);
            // Each variant becomes a menu item: the title is the size, a space, then the
            // capitalized unit name, and the item id is the variant id parsed as an integer. The
            // order is its position in the list, and an unparseable id becomes 0.
            String name = productDetails.getSize() + " " + DeviceUtils.capitalize(productDetails.getUnit_name());

            Integer productDetailsValue = 0;
            try {
                productDetailsValue = Integer.parseInt(productDetails.getProduct_details_id());
            } catch (Exception e) {
                productDetailsValue = 0;
            }

            popupMenu.getMenu().add(Menu.NONE, productDetailsValue, i, name);
        }
        popupMenu.setOnMenuItemClickListener(new PopupItemClickListener(productDetailList, productViewHolder));

        // Preselect the first variant
        Integer firstItemValue = 0;
        // An empty variant list makes get(0) throw, which lands on id 0. That id matches no menu
        // item unless a variant id also failed to parse.
        try {
            firstItemValue = Integer.parseInt(productDetailList.get(0).getProduct_details_id());
        } catch (Exception e) {
            firstItemValue = 0;
        }
        // performIdentifierAction fires the menu's click listener for the item with that id, so
        // the row starts on its first variant without a tap.
        popupMenu.getMenu().performIdentifierAction(firstItemValue, 0);
        // The listener is replaced on every bind, so a recycled holder never opens an earlier
        // product's menu.
        productViewHolder.variantText.setOnClickListener(new MenuShowClickListener(popupMenu));
    }
}
