/*
 * Shows one product's detail screen from a ProductID extra. onCreate sends a product-list request,
 * a reviews request and a further request keyed by the id, each passed the activity itself as
 * listener. The callbacks below fill the views as replies come in. onProductsLoaded stores the
 * first product in the shared product field, which the cart and wishlist callbacks match against
 * and change before redrawing. Variant chips from showVariants set the price, discount and cart
 * counter. productIdText and productDetailsIdText hold the ids that the cart and wishlist clicks
 * read back, so a product must be loaded before cart or wishlist callbacks arrive.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.AppUtils;
import app.core.CheckoutResponseHandler;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.fennotro.ecommerce.data.Product;
import com.fennotro.ecommerce.data.ProductDetails;
import com.fennotro.shreerecharge.R;

import app.shop.ui.CartRequestTask;
import app.shop.ui.CartUpdateListener;
import app.shop.ui.CartListener;
import app.shop.ui.PicassoImageGetter;
import app.shop.ui.ProductListListener;
import app.shop.ui.ShopListRequest;
import shop.QrCollectionView;
import app.shop.ui.ReviewItem;
import app.shop.ui.ReviewListListener;
import app.shop.ui.WishlistListener;
import app.shop.ui.WishlistRequest;
import app.ui.ReviewSheet;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import app.core.ApiCall;
import app.core.ApiUrls;
import app.util.DeviceUtils;
import app.util.InputUtils;

/**
 * Implements five listener interfaces so one instance can be handed to each request as its
 * callback target; productId and product are the state those callbacks share.
 */
public class ProductDetailsActivity extends AppCompatActivity implements ProductListListener, CartUpdateListener, WishlistListener, ReviewListListener, CartListener {

    /**
     * Empty until onCreate reads the ProductID extra; the view-all and edit-review buttons pass it
     * on even if it stays empty.
     */
    public String productId = "";
    /**
     * Null until onProductsLoaded receives a non-empty list; onCartUpdated, onWishlistUpdated and
     * updateWishlistIcon dereference it.
     */
    public Product product;

    public ImageView addWishlistIcon, removeWishlistIcon, productImage;
    /**
     * productIdText, productDetailsIdText and ratingIdText also act as storage: cart, wishlist and
     * review actions read their ids back from these views.
     */
    public TextView productNameText, amountText, previousRupeeText, previousAmountText, descriptionText, ratingText, brandNameText, productIdText, productDetailsIdText, discountText, cartCountText, yourReviewText, ratingIdText;
    public LinearLayout countLayout, previousAmountLayout, reviewSectionLayout, reviewContainer, yourReviewLayout;
    public RatingBar ratingBar, customerRatingBar;
    public ChipGroup variantGroup;
    public RoundRectView removeButton, addButton, discountView, addToCartButton, viewAllButton, editReviewButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);

        getSupportActionBar().setTitle(R.string.product_details);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        addWishlistIcon = findViewById(R.id.ivAddWishlist);
        removeWishlistIcon = findViewById(R.id.ivRemoveWishlist);
        productNameText = findViewById(R.id.tvProductName);
        amountText = findViewById(R.id.tvAmount);
        previousAmountLayout = findViewById(R.id.llPreviousAmount);
        previousRupeeText = findViewById(R.id.tvPreviousRupee);
        previousAmountText = findViewById(R.id.tvPreviousAmount);
        ratingBar = findViewById(R.id.ratingBar);
        productImage = findViewById(R.id.ivProductImage);
        variantGroup = findViewById(R.id.chipGroup);
        removeButton = findViewById(R.id.removeView);
        addButton = findViewById(R.id.addView);
        countLayout = findViewById(R.id.countLayout);
        addToCartButton = findViewById(R.id.addToCartView);
        descriptionText = findViewById(R.id.tvDescription);
        ratingText = findViewById(R.id.tvRating);
        brandNameText = findViewById(R.id.tvBrandName);
        productIdText = findViewById(R.id.tvProductID);
        productDetailsIdText = findViewById(R.id.tvProductDetailsID);
        discountView = findViewById(R.id.discountView);
        discountText = findViewById(R.id.tvDiscount);
        cartCountText = findViewById(R.id.tvCount);
        reviewSectionLayout = findViewById(R.id.reviewLayout);
        reviewContainer = findViewById(R.id.reviewView);
        viewAllButton = findViewById(R.id.viewAll);
        yourReviewLayout = findViewById(R.id.yourReviewView);
        editReviewButton = findViewById(R.id.editReview);
        customerRatingBar = findViewById(R.id.ratingBarCust);
        yourReviewText = findViewById(R.id.tvReview);
        ratingIdText = findViewById(R.id.tvRatingID);

        // OR-ing in the strike-through flag keeps the view's existing paint flags, so the old
        // price and its currency sign render crossed out.
        previousRupeeText.setPaintFlags(previousRupeeText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        previousAmountText.setPaintFlags(previousAmountText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        Intent intent = getIntent();
        // Without the extra no request is sent and the views stay as laid out.
        if (intent.hasExtra("ProductID")) {
            productId = intent.getStringExtra("ProductID");

            HashMap<String, String> params = new HashMap<>();
            // Each value goes through AppUtils.encode before sending; offset 0 asks for the first
            // page.
            params.put("id", AppUtils.encode(productId));
            params.put("type", AppUtils.encode(QrCollectionView.PRODUCT.toString()));
            params.put("offset", AppUtils.encode(String.valueOf(0)));

            new ShopListRequest(this, this, ApiUrls.productListUrl, params, this, true, ShopListRequest.PRODUCTS).send();

            HashMap<String, String> reviewParams = new HashMap<>();
            reviewParams.put("product_id", AppUtils.encode(productId));
            reviewParams.put("offset", AppUtils.encode("0"));
            // Asks for the first page of reviews for this product, with the activity as listener.
            new CheckoutResponseHandler(this, this, ApiUrls.reviewsUrl, reviewParams, this, false, 3).execute();

            // This request gets the raw product id rather than an encoded parameter map like the
            // two above.
            new CheckoutResponseHandler(this, this, ApiUrls.productUrl, productId, this, true, 2).execute();
        }

        viewAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent viewReviewIntent = new Intent(ProductDetailsActivity.this , ReviewActivity.class);
                viewReviewIntent.putExtra("ProductID", productId);
                startActivity(viewReviewIntent);
            }
        });

        editReviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the review sheet prefilled from the your-review views: the current rating
                // as a float string (4 stars gives 4.0), the review text and the stored rating id.
                new ReviewSheet(ProductDetailsActivity.this, ProductDetailsActivity.this, true, String.valueOf(customerRatingBar.getRating()), InputUtils.getTextValue(yourReviewText), productId, InputUtils.getTextValue(ratingIdText)).showDialog();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Runs back handling first, then the default up navigation.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onProductsLoaded(ArrayList<Product> productList) {
        // An empty list means there is no product to show, so the activity closes.
        if (productList.size() > 0) {
            product = productList.get(0);

            productIdText.setText(product.getProduct_id());
            productNameText.setText(product.getProduct_name());
            // Brand is hidden when blank or the literal text null; the else branch only sets the
            // text and leaves visibility as laid out.
            if (product.getBrand_name().equals("") || product.getBrand_name().equals("null")) {
                brandNameText.setVisibility(View.GONE);
            } else {
                brandNameText.setText(product.getBrand_name());
            }

            AppUtils.loadImage(ProductDetailsActivity.this, productImage, product.getImage());

            BigDecimal avgRating;
            // A missing or malformed rating falls back to zero, which hides both the rating bar
            // and its label below.
            try {
                avgRating = new BigDecimal(product.getAverage_rating());
            } catch (Exception e) {
                avgRating = BigDecimal.ZERO;
            }

            if (avgRating.compareTo(BigDecimal.ZERO) == 0) {
                ratingBar.setVisibility(View.GONE);
                ratingText.setVisibility(View.GONE);
            } else {
                ratingBar.setVisibility(View.VISIBLE);
                ratingText.setVisibility(View.VISIBLE);
                ratingBar.setRating(avgRating.floatValue());
                // stripTrailingZeros trims the label, so a rating of 4.50 shows as 4.5 followed by
                // the ratings string.
                ratingText.setText(avgRating.stripTrailingZeros().toPlainString() + " " + getResources().getString(R.string.ratings));
            }

            // Must run after product is assigned, because updateWishlistIcon reads it.
            updateWishlistIcon();

            Html.ImageGetter imgGetter = new PicassoImageGetter(this, descriptionText);
            // API 24 and later use the fromHtml overload with a mode flag; older releases only
            // offer the overload without flags. Images inside the HTML load through
            // PicassoImageGetter into descriptionText.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                descriptionText.setText(Html.fromHtml(product.getDescription(), Html.FROM_HTML_MODE_COMPACT, imgGetter, null));
            } else {
                descriptionText.setText(Html.fromHtml(product.getDescription(), imgGetter, null));
            }

            // Preselects the first variant; its chip listener fills price, discount, variant id
            // and cart counter.
            showVariants(product.getDetails_list(), 0);

            addToCartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button swaps to the counter before the server replies; a successful
                    // onCartUpdated then redraws the chips, and the chip listener sets the final
                    // visibility from the stored cart quantity.
                    addToCartButton.setVisibility(View.INVISIBLE);
                    countLayout.setVisibility(View.VISIBLE);

                    // A new cart entry always starts at quantity 1, for whichever variant id
                    // productDetailsIdText currently holds.
                    new CartRequestTask(ProductDetailsActivity.this, ProductDetailsActivity.this, ApiUrls.cartUrl, InputUtils.getTextValue(productIdText), InputUtils.getTextValue(productDetailsIdText), "1", ProductDetailsActivity.this, CartRequestTask.ADD_TO_CART).sendCartRequest();
                }
            });

            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Integer quantity;
                    try {
                        // The counter text is the current quantity; if it cannot be parsed it
                        // counts as 0, so the request asks for 1.
                        quantity = Integer.parseInt(cartCountText.getText().toString().trim());
                    } catch (Exception e) {
                        quantity = 0;
                    }
                    quantity += 1;

                    // Sends the new absolute quantity rather than an increment: a counter showing
                    // 2 sends 3.
                    new CartRequestTask(ProductDetailsActivity.this, ProductDetailsActivity.this, ApiUrls.cartUrl, InputUtils.getTextValue(productIdText), InputUtils.getTextValue(productDetailsIdText), quantity.toString(), ProductDetailsActivity.this, CartRequestTask.ADD_TO_CART).sendCartRequest();
                }
            });

            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Integer quantity;
                    try {
                        quantity = Integer.parseInt(cartCountText.getText().toString().trim());
                    } catch (Exception e) {
                        quantity = 0;
                    }
                    // This button never takes quantity below 1: at 1, or with an unparsable
                    // counter read as 0, nothing is sent; a counter showing 3 sends 2 with
                    // REMOVE_FROM_CART.
                    if (quantity > 1) {
                        quantity -= 1;

                        new CartRequestTask(ProductDetailsActivity.this, ProductDetailsActivity.this, ApiUrls.cartUrl, InputUtils.getTextValue(productIdText), InputUtils.getTextValue(productDetailsIdText), quantity.toString(), ProductDetailsActivity.this, CartRequestTask.REMOVE_FROM_CART).sendCartRequest();
                    }
                }
            });

            addWishlistIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both wishlist icons send the id from productIdText; the icons only swap once
                    // onWishlistUpdated reports success.
                    new WishlistRequest(ProductDetailsActivity.this, ProductDetailsActivity.this, ApiUrls.wishlistUrl, InputUtils.getTextValue(productIdText), ProductDetailsActivity.this, WishlistRequest.ADD_TO_WISHLIST).execute();
                }
            });

            removeWishlistIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new WishlistRequest(ProductDetailsActivity.this, ProductDetailsActivity.this, ApiUrls.wishlistUrl, InputUtils.getTextValue(productIdText), ProductDetailsActivity.this, WishlistRequest.REMOVE_FROM_WISHLIST).execute();
                }
            });
        } else {
            finish();
        }
    }

    /**
     * In the wishlist, the remove icon shows and the add icon goes INVISIBLE, keeping its space;
     * otherwise the add icon shows and the remove icon is GONE.
     */
    public void updateWishlistIcon() {
        if (product.getInWishlist()) {
            addWishlistIcon.setVisibility(View.INVISIBLE);
            removeWishlistIcon.setVisibility(View.VISIBLE);
        } else {
            addWishlistIcon.setVisibility(View.VISIBLE);
            removeWishlistIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds every variant chip from scratch and checks the one at index selected. An index
     * outside the list, or an empty list, leaves no chip checked, so the price and id views keep
     * their last values.
     */
    public void showVariants(ArrayList<ProductDetails> productDetailsList, int selected) {
        variantGroup.removeAllViews();
        for (int i = 0; i < productDetailsList.size(); i++) {
            // Inflated with a null parent, so the layout attributes on the chip's XML root are not
            // applied when it is added to the group.
            Chip chip = (Chip) LayoutInflater.from(ProductDetailsActivity.this).inflate(R.layout.variant_view, null);

            ProductDetails productDetails = productDetailsList.get(i);
            // The label is the size, a space, then the unit name passed through
            // DeviceUtils.capitalize.
            chip.setText(productDetails.getSize() + " " + DeviceUtils.capitalize(productDetails.getUnit_name()));
            // The listener is attached before setChecked below, so checking the selected chip runs
            // it at once and fills the detail views; unchecking changes nothing.
            chip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        productDetailsIdText.setText(productDetails.getProduct_details_id());

                        BigDecimal productPrice, discount;
                        try {
                            // An unparsable price or discount becomes zero, so a bad discount
                            // shows the plain price.
                            productPrice = new BigDecimal(productDetails.getUnit_price());
                        } catch (Exception e) {
                            productPrice = BigDecimal.ZERO;
                        }
                        try {
                            discount = new BigDecimal(productDetails.getDiscount());
                        } catch (Exception e) {
                            discount = BigDecimal.ZERO;
                        }

                        String sellingPrice;
                        // Only a discount above zero shows the crossed-out old price and the
                        // badge; zero or negative discounts take the plain-price branch.
                        if (discount.compareTo(BigDecimal.ZERO) == 1) {
                            discountView.setVisibility(View.VISIBLE);
                            previousAmountLayout.setVisibility(View.VISIBLE);
                            previousAmountText.setText(productPrice.stripTrailingZeros().toPlainString());
                            discountText.setText("-" + discount.stripTrailingZeros().toPlainString() + "%");

                            // Percentage discount rounded half up to whole units: price 250 at 10
                            // gives 250 - 25 = 225, and price 99 at 15 gives 99 - 14.85 = 84.15,
                            // shown as 84. Dividing by 100 always ends in a finite decimal, so
                            // divide without a scale cannot throw here.
                            sellingPrice = productPrice.subtract(discount.multiply(productPrice).divide(new BigDecimal(100))).setScale(0, RoundingMode.HALF_UP).toPlainString();
                        } else {
                            discountView.setVisibility(View.GONE);
                            previousAmountLayout.setVisibility(View.GONE);
                            previousAmountText.setText("0");
                            discountText.setText("-0%");

                            // Without a discount the price keeps its decimals and only loses
                            // trailing zeros: 120.50 shows as 120.5.
                            sellingPrice = productPrice.stripTrailingZeros().toPlainString();
                        }
                        amountText.setText(sellingPrice);

                        Integer productQuantity;
                        try {
                            // The variant's stored cart quantity decides which control shows; an
                            // unparsable value counts as 0.
                            productQuantity = Integer.parseInt(productDetails.getCart_quantity());
                        } catch (Exception e) {
                            productQuantity = 0;
                        }
                        if (productQuantity > 0) {
                            addToCartButton.setVisibility(View.GONE);
                            countLayout.setVisibility(View.VISIBLE);
                            cartCountText.setText(productQuantity.toString());
                        } else {
                            addToCartButton.setVisibility(View.VISIBLE);
                            countLayout.setVisibility(View.GONE);
                            // The counter is reset to 1 while hidden, so it reads 1 when the
                            // add-to-cart click reveals it.
                            cartCountText.setText("1");
                        }
                    }
                }
            });

            if (i == selected) {
                chip.setChecked(true);
            }

            variantGroup.addView(chip);
        }
    }

    @Override
    public void onCartUpdated(Boolean status, String productID, String productDetailsID, String quantity) {
        if (status) {
            if (product.getProduct_id().equals(productID)) {
                ArrayList<ProductDetails> productDetailsList = product.getDetails_list();
                for (int i = 0; i < productDetailsList.size(); i++) {
                    ProductDetails productDetails = productDetailsList.get(i);
                    if (productDetails.getProduct_details_id().equals(productDetailsID)) {
                        productDetails.setCart_quantity(quantity);
                        productDetailsList.set(i, productDetails);

                        product.setDetails_list(productDetailsList);
                        showVariants(product.getDetails_list(), i);

                        // Stops at the first match; later entries with the same details id are
                        // left alone.
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onWishlistUpdated(Boolean status, String productId, Integer actionType) {
        if (status) {
            if (product.getProduct_id().equals(productId)) {
                Boolean addToWishlist = actionType == WishlistRequest.ADD_TO_WISHLIST;
                product.setInWishlist(addToWishlist);
                updateWishlistIcon();
            }
        }
    }

    @Override
    public void onReviewsLoaded(ArrayList<ReviewItem> reviewItemArrayList) {
        if (reviewItemArrayList.size() <= 0) {
            reviewSectionLayout.setVisibility(View.GONE);
        } else {
            int showReviewCount = 3;
            if (reviewItemArrayList.size() < 3) {
                showReviewCount = reviewItemArrayList.size();
            }
            // Clearing earlier rows makes a repeat callback replace the rows rather than add to
            // them.
            reviewContainer.removeAllViews();
            for (int i = 0; i < showReviewCount; i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.review_view, null);
                RatingBar rating = view.findViewById(R.id.ratingBar);
                TextView customerName = view.findViewById(R.id.tvCustomerName);
                TextView review = view.findViewById(R.id.tvReview);
                TextView reviewDate = view.findViewById(R.id.tvReviewDate);
                View viewLine = view.findViewById(R.id.divider);

                ReviewItem reviewItem = reviewItemArrayList.get(i);
                customerName.setText(reviewItem.customerName);
                review.setText(reviewItem.reviewText);

                BigDecimal avgRating;
                try {
                    // An unparsable rating shows as zero stars.
                    avgRating = new BigDecimal(reviewItem.rating);
                } catch (Exception e) {
                    avgRating = BigDecimal.ZERO;
                }
                rating.setRating(avgRating.floatValue());

                String reviewDateStr = "";
                try {
                    // Turns the yyyy-MM-dd HH:mm:ss timestamp into dd MMM yyyy in the default
                    // locale; on a ParseException the date view is left blank.
                    SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = SDF.parse(reviewItem.date);
                    SDF = new SimpleDateFormat("dd MMM yyyy");
                    reviewDateStr = SDF.format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                reviewDate.setText(reviewDateStr);

                // The last shown row drops its divider.
                if (i == showReviewCount - 1) {
                    viewLine.setVisibility(View.GONE);
                }
                reviewContainer.addView(view);
            }
        }
    }

    @Override
    public void updateCartQuantity(String ratingId, String rating, String review, String reviews) {
        if (ratingId.equals("")) {
            yourReviewLayout.setVisibility(View.GONE);
        } else {
            ratingIdText.setText(ratingId);

            BigDecimal avgRating;
            try {
                // An unparsable rating falls back to zero stars.
                avgRating = new BigDecimal(rating);
            } catch (Exception e) {
                avgRating = BigDecimal.ZERO;
            }
            customerRatingBar.setRating(avgRating.floatValue());

            yourReviewText.setText(review);
        }
    }
}
