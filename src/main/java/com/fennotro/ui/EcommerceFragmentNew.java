/*
 * Builds the shop home screen. onCreateView shows each section's shimmer, hides its content and
 * fires one request per section (slider, cart count, categories, flash sale, top products, best
 * sellers and featured products), each given this fragment to call back. The slider reply lands in
 * onResult and the category list in onCategoriesLoaded, and both swap the shimmer for the content.
 * context is non-null only between onAttach and onDetach, and the shown callbacks check it before
 * touching views. The drawer and options menu act on the host, chosen between EcommerceActivity
 * and HomeActivity statics, and cartCount decides the badge drawn when the menu is built.
 */
package com.fennotro.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import app.core.ApiUrls;
import app.core.EcommerceResponseHandler;
import app.core.ResponseParser;
import app.paymentlog.ResponseHandler;
import app.ui.listeners.BannerGridSizer;
import app.ui.listeners.CategoriesClickListener;
import app.ui.listeners.CategoryClickListener;
import app.shop.ui.CategoryListener;
import app.shop.ui.EcommerceCallback;
import app.shop.ui.EcommerceView;
import app.shop.ui.TopProductsView;
import app.shop.ui.ListItem;
import app.shop.ui.OnCartUpdateListener;
import app.shop.ui.OnSliderListener;
import app.shop.ui.ProductType;

import cn.iwgang.countdownview.CountdownView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.florent37.shapeofview.shapes.RoundRectView;
import app.shop.ui.CartCountRequest;
import app.shop.ui.ShopListRequest;
import com.google.android.material.navigation.NavigationView;
import com.jama.carouselview.CarouselView;
import com.fennotro.HomeActivity;
import com.fennotro.NotificationsActivity;
import com.fennotro.ecommerce.CartActivity;
import com.fennotro.ecommerce.CategoriesActivity;
import com.fennotro.ecommerce.DeliveryAddressList;
import com.fennotro.ecommerce.EcommerceActivity;
import com.fennotro.ecommerce.OrdersActivity;
import com.fennotro.ecommerce.SearchActivity;
import com.fennotro.ecommerce.WishlistActivity;
import com.fennotro.ecommerce.data.Category;
import com.fennotro.shreerecharge.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.AppUtils;

/**
 * Implements the callback interfaces of its request helpers so each helper can report back to this
 * same instance.
 */
public class EcommerceFragmentNew extends Fragment implements ApiResponseListener, OnSliderListener, CategoryListener, EcommerceCallback, TopProductsView, EcommerceView, ListItem, OnCartUpdateListener {

    public CarouselView sliderCarousel;
    public LinearLayout categoriesContainer, flashSaleLayout, bestSellersLayout, featuredProductsLayout, topProductsLayout, flashSaleContent, bestSellersContent;
    public CountdownView flashSaleCountdown;
    public GridLayout categoriesGrid, topProductsGrid, featuredProductsGrid;
    public RoundRectView categoryViewAll, topProductsViewAll, bestSellersViewAll, featuredViewAll;
    /**
     * Doubles as the attached flag: onResult, onCategoriesLoaded and ImageLoadTask skip their view
     * work when it is null.
     */
    public Context context;

    /**
     * One placeholder per section, shown while its request is pending and hidden by that section's
     * callback.
     */
    public ShimmerFrameLayout sliderShimmer, categoriesShimmer, flashSaleShimmer, topProductsShimmer, bestSellersShimmer, featuredShimmer;

    /**
     * In this code only onCreateOptionsMenu reads it: 0 hides the badge counter and any other
     * value is shown as text, so a change shows only once the menu is built again.
     */
    public int cartCount = 0;

    /**
     * The section views again, under the names the product-section replies use
     * (app.paymentlog.ResponseHandler fills the flash sale, app.core.EcommerceResponseHandler the best
     * sellers and featured products). rootView is the fragment's view while it exists; those
     * replies leave the screen alone when it is null.
     */
    public View rootView;
    /**
     * Assigned at the end of onCreateView to the same view objects as the fields above, so both
     * names refer to one view.
     */
    public CountdownView countdownView;
    public LinearLayout llFlashSale, llFlashProducts, weeklyBestSellersLayout, weeklyBestSellersCard, featuredProductsCard;
    public ShimmerFrameLayout shimmerLayout, weeklyBestSellersProgress, featuredProductsProgress;
    public RoundRectView weeklyViewAll;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept as the attachment flag that the asynchronous callbacks check.
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that replies arriving after the fragment leaves its activity skip their view
        // updates.
        context = null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_ecommerce_new, container, false);

        sliderCarousel = view.findViewById(R.id.carouselView);
        categoriesContainer = view.findViewById(R.id.categoriesLayout);
        categoryViewAll = view.findViewById(R.id.categoryViewAll);
        categoriesGrid = view.findViewById(R.id.glCategories);
        flashSaleLayout = view.findViewById(R.id.flashSaleLayout);
        flashSaleCountdown = view.findViewById(R.id.countdownView);
        flashSaleContent = view.findViewById(R.id.llFlashSale);
        topProductsLayout = view.findViewById(R.id.topProductsLayout);
        topProductsViewAll = view.findViewById(R.id.topProductsViewAll);
        topProductsGrid = view.findViewById(R.id.glTopProducts);
        bestSellersLayout = view.findViewById(R.id.bestSellersLayout);
        bestSellersContent = view.findViewById(R.id.llBestSellers);
        bestSellersViewAll = view.findViewById(R.id.bestSellersViewAll);
        featuredProductsLayout = view.findViewById(R.id.featuredProductsLayout);
        featuredViewAll = view.findViewById(R.id.featuredProductsViewAll);
        featuredProductsGrid = view.findViewById(R.id.glFeaturedProducts);

        sliderShimmer = view.findViewById(R.id.shimmer_slider_layout);
        categoriesShimmer = view.findViewById(R.id.shimmer_categories_layout);
        flashSaleShimmer = view.findViewById(R.id.shimmer_flash_view);
        topProductsShimmer = view.findViewById(R.id.shimmer_top_products_view);
        bestSellersShimmer = view.findViewById(R.id.shimmer_best_sellers_view);
        featuredShimmer = view.findViewById(R.id.shimmer_featured_products_view);

        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true);

        // The drawer belongs to the host: EcommerceActivity's static view when hosted there,
        // otherwise HomeActivity's. The listener is replaced on every onCreateView, so the
        // fragment whose view was created last handles drawer clicks.
        NavigationView navigationView = (getActivity() instanceof EcommerceActivity) ? EcommerceActivity.navigationView : HomeActivity.navigationView;
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                Intent intent = null;
                // Looked up again at click time with the same host rule.
                DrawerLayout drawerLayout = (getActivity() instanceof EcommerceActivity) ? EcommerceActivity.drawerLayout : HomeActivity.drawerLayout;

                // Each listed item closes the drawer first. An unlisted item leaves intent null,
                // so nothing starts, but the method still returns true.
                switch (item.getItemId()) {
                    case R.id.nav_categories:
                        drawerLayout.closeDrawers();
                        // Every category, as the categories' "view all" lists them
                        categoryViewAll.performClick();
                        break;
                    case R.id.nav_cart:
                        drawerLayout.closeDrawers();
                        intent = new Intent(requireContext(), CartActivity.class);
                        break;
                    case R.id.nav_notification:
                        drawerLayout.closeDrawers();
                        intent = new Intent(requireContext(), NotificationsActivity.class);
                        break;
                    case R.id.nav_orders:
                        drawerLayout.closeDrawers();
                        intent = new Intent(requireContext(), OrdersActivity.class);
                        break;
                    case R.id.nav_delivery_address:
                        drawerLayout.closeDrawers();
                        intent = new Intent(requireContext(), DeliveryAddressList.class);
                        break;
                    case R.id.nav_wishlist:
                        drawerLayout.closeDrawers();
                        intent = new Intent(requireContext(), WishlistActivity.class);
                        break;
                }

                if (intent != null)
                    startActivity(intent);
                // Returning true marks the tapped item as selected in the navigation view.
                return true;
            }
        });

        // Each section follows the same order: show the shimmer, hide the content, then send the
        // request; its callback reverses the visibility.
        sliderShimmer.setVisibility(View.VISIBLE);
        sliderCarousel.setVisibility(View.GONE);
        // This request reports to onResult, which parses its reply as the slider list.
        new ApiCall(requireContext(), requireActivity(), ApiUrls.ECOMMERCE_SLIDER, new HashMap<>(), this, false).send();
        // The cart count is also requested in onResume, which follows onCreateView, so the first
        // display sends two count requests.
        new CartCountRequest(requireContext(), requireActivity(), this).send();

        categoriesShimmer.setVisibility(View.VISIBLE);
        categoriesGrid.setVisibility(View.GONE);
        new ShopListRequest(requireContext(), requireActivity(), ApiUrls.ECOMMERCE_CATEGORIES, new HashMap<>(), this, false, 4).send();

        flashSaleShimmer.setVisibility(View.VISIBLE);
        flashSaleContent.setVisibility(View.GONE);
        HashMap<String, String> flashSaleParams = new HashMap<>();
        // All four product sections use the same ECOMMERCE_PRODUCTS endpoint and differ in the
        // encoded type parameter and the class that handles the reply.
        flashSaleParams.put("type", AppUtils.encode(ProductType.FLASH_SALE.toString()));
        new ResponseHandler(requireContext(), requireActivity(), ApiUrls.ECOMMERCE_PRODUCTS, flashSaleParams, this, false, 1).execute();

        topProductsShimmer.setVisibility(View.VISIBLE);
        topProductsGrid.setVisibility(View.GONE);
        HashMap<String, String> topProductsParams = new HashMap<>();
        topProductsParams.put("type", AppUtils.encode(ProductType.TOP_PRODUCTS.toString()));
        new ResponseParser(requireContext(), requireActivity(), ApiUrls.ECOMMERCE_PRODUCTS, topProductsParams, this, false, 1).execute();

        bestSellersShimmer.setVisibility(View.VISIBLE);
        bestSellersContent.setVisibility(View.GONE);
        HashMap<String, String> bestSellersParams = new HashMap<>();
        bestSellersParams.put("type", AppUtils.encode(ProductType.BEST_SELLERS.toString()));
        // Best sellers and featured products share EcommerceResponseHandler and differ only in the
        // type and the last argument, 2 here and 3 below.
        new EcommerceResponseHandler(requireContext(), requireActivity(), ApiUrls.ECOMMERCE_PRODUCTS, bestSellersParams, this, false, 2).execute();

        featuredShimmer.setVisibility(View.VISIBLE);
        featuredProductsGrid.setVisibility(View.GONE);
        HashMap<String, String> featuredProductsParams = new HashMap<>();
        featuredProductsParams.put("type", AppUtils.encode(ProductType.FEATURED_PRODUCTS.toString()));
        new EcommerceResponseHandler(requireContext(), requireActivity(), ApiUrls.ECOMMERCE_PRODUCTS, featuredProductsParams, this, false, 3).execute();

        // These aliases are filled after every request above has been started.
        rootView = view;
        countdownView = flashSaleCountdown;
        llFlashSale = flashSaleLayout;
        llFlashProducts = flashSaleContent;
        shimmerLayout = flashSaleShimmer;
        weeklyBestSellersLayout = bestSellersContent;
        weeklyViewAll = bestSellersViewAll;
        weeklyBestSellersCard = bestSellersLayout;
        weeklyBestSellersProgress = bestSellersShimmer;
        featuredProductsCard = featuredProductsLayout;
        featuredProductsProgress = featuredShimmer;
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only rootView is cleared here; the other view fields keep the old views until the next
        // onCreateView replaces them.
        rootView = null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The drawer is unlocked only under HomeActivity; under EcommerceActivity nothing is
        // called.
        if (getActivity() instanceof  HomeActivity)
            ((HomeActivity)getActivity()).unlockDrawer();
    }

    /**
     * An inner class, so it can read the fragment's context field. It downloads one image off the
     * main thread and sets it on the given view.
     */
    public class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

        public ImageView imageView;

        public ImageLoadTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public Bitmap doInBackground(String... strings) {
            // Only the first argument is used, as the URL to fetch.
            String urlString = strings[0];
            Bitmap bitmap = null;
            try {
                URL url = new URL(urlString);
                // try-with-resources closes the stream even when decoding throws. Any failure,
                // including a malformed URL, is logged and leaves the result null.
                try (InputStream in = url.openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Skipped once the fragment has detached. A null bitmap from a failed download clears
            // the image.
            if (context != null)
                imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes items that the host or earlier calls added, so only ecommerce_menu's items
        // remain each time the menu is rebuilt.
        menu.clear();
        inflater.inflate(R.menu.ecommerce_menu, menu);
        MenuItem item = menu.findItem(R.id.miCart);

        // Render the badge layout into a bitmap to use as the cart icon
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.badge_icon_layout, null);

        ImageView icBadge = view.findViewById(R.id.icon_badge);
        icBadge.setImageResource(R.drawable.ic_outline_shopping_cart_24);
        // A count of 3 is shown as the text 3, while 0 hides the whole counter panel.
        if(cartCount == 0) view.findViewById(R.id.counterValuePanel).setVisibility(View.GONE);
        else ((TextView)view.findViewById(R.id.count)).setText("" + cartCount);

        // The inflated layout has no parent, so it is measured unbounded to its own size and then
        // laid out at that size. Without these steps it has zero size and nothing to draw.
        int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(measureSpec, measureSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // The cache bitmap is copied because disabling the cache on the next line releases it.
        Bitmap b = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);

        item.setIcon(new BitmapDrawable(requireContext().getResources(), b));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        Intent intent = null;

        // The menu button toggles the start-side drawer of whichever host activity owns it.
        if (id == R.id.miMenu) {
            DrawerLayout drawerLayout = (getActivity() instanceof EcommerceActivity) ? EcommerceActivity.drawerLayout : HomeActivity.drawerLayout;
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawers();
            } else {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        }else if (id == R.id.miSearch) {
            intent = new Intent(requireContext(), SearchActivity.class);
            startActivity(intent);
        } else if (id == R.id.miCart) {
            intent = new Intent(requireContext(), CartActivity.class);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResult(String result, boolean isException) {
        // Handles the slider reply, a JSON array whose objects each carry slider_image. The
        // carousel is configured only when at least one image is read. With a live context, every
        // case, including a failed request or bad JSON, hides the shimmer and shows the carousel.
        if(!isException) {
            if (context != null) {
                try {
                    JSONArray response = new JSONArray(result);
                    ArrayList<String> lstSlider = new ArrayList<>();
                    for (int i = 0; i < response.length(); i++) {
                        // A single item without slider_image throws and abandons the whole list,
                        // leaving the carousel unconfigured.
                        lstSlider.add(response.getJSONObject(i).getString("slider_image"));
                    }
                    if (lstSlider.size() > 0) {
                        sliderCarousel.setSize(lstSlider.size());
                        sliderCarousel.setCarouselViewListener(new EcommerceSliderCallback(this, lstSlider));
                        sliderCarousel.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sliderShimmer.setVisibility(View.GONE);
                sliderCarousel.setVisibility(View.VISIBLE);
            }
        } else if (context != null) {
            sliderShimmer.setVisibility(View.GONE);
            sliderCarousel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCategoriesLoaded(ArrayList<Category> categories) {

        if (context != null) {

            // An empty list hides the whole categories section.
            if (categories.size() > 0) {

                // At most six categories are drawn, and fewer are padded to a multiple of three.
                // With 4 categories, 4 % 3 = 1, so 2 placeholders are added and 6 views drawn; 3
                // need none; 10 draw only the first six.
                int totalCount = 6;
                if (categories.size() < 6) {
                    totalCount = categories.size();
                    // Pad with hidden placeholders so the last row of three is complete
                    int fillUp = totalCount % 3;
                    if (fillUp != 0) {
                        fillUp = 3 - fillUp;
                        for (int i = 0; i < fillUp; i++) {
                            // Placeholders are added to the caller's list itself, and that list is
                            // also handed to the view-all listener below.
                            categories.add(new Category("0", "", ""));
                        }
                        totalCount = categories.size();
                    }
                }

                // Cleared first so a repeated load replaces the grid instead of appending to it.
                categoriesGrid.removeAllViews();

                for (int i = 0; i < totalCount; i++) {

                    View categoryView = LayoutInflater.from(requireContext()).inflate(R.layout.category_view, null);

                    ImageView categoryImage = categoryView.findViewById(R.id.ivCategoryImage);
                    TextView categoryName = categoryView.findViewById(R.id.tvCategoryName);

                    Category category = categories.get(i);
                    categoryName.setText(category.getCategoryName());

                    AppUtils.loadImage(requireContext(), categoryImage, category.getCategoryImage());

                    // Placeholders, marked by the ID "0", are made INVISIBLE rather than GONE so
                    // they still occupy their grid cell. A real category with ID "0" would be
                    // hidden the same way.
                    if (category.getCategoryID().equals("0")) categoryView.setVisibility(View.INVISIBLE);

                    // Invisible placeholders also get a listener, but invisible views receive no
                    // touches.
                    categoryView.setOnClickListener(new CategoryClickListener(this, category));

                    categoriesGrid.addView(categoryView);
                }

                categoriesGrid.getViewTreeObserver().addOnGlobalLayoutListener(new BannerGridSizer(this));
                // The view-all button gets its listener only here, so until categories load, both
                // it and the drawer's categories item do nothing.
                categoryViewAll.setOnClickListener(new CategoriesClickListener(this, categories));

                categoriesShimmer.setVisibility(View.GONE);
                categoriesGrid.setVisibility(View.VISIBLE);
            } else {
                categoriesContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the cart count each time the fragment returns to the foreground, for example
        // after leaving the cart screen.
        new CartCountRequest(requireContext(), requireActivity(), this).send();
    }
}
