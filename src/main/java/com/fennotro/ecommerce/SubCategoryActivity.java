/*
 * Sub-category screen that shows the sub-category's brands as a row of views and its products as a
 * paged grid. It reads the sub-category from the launching intent and sends two requests. The
 * brands call replies to onResult, which inflates one view per brand into brandsContainer. The
 * count request answers through onCountReceived, which starts product paging. Pages return to
 * onProductsLoaded, which builds the grid on the first page and appends after that, with offset
 * and totalCount deciding where each request starts and when paging stops.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.ApiCall;
import app.shop.ui.ShopListRequest;
import app.core.AppUtils;
import app.core.ResponseHandler;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.ecommerce.data.Brand;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.fennotro.ecommerce.data.Product;
import com.fennotro.ecommerce.data.SubCategory;
import com.fennotro.shreerecharge.R;


import recycler.DataList;
import recycler.ListAdapter;

import app.shop.ui.ProductAdapter;
import app.shop.ui.ProductListListener;
import shop.QrCollectionView;
import app.shop.ui.WishlistCountListener;

import app.ui.BrandClickListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import paging.EndlessScrollListener;

public class SubCategoryActivity extends AppCompatActivity implements ApiResponseListener, WishlistCountListener, ProductListListener {

    public LinearLayout brandsContainer;
    public EmptyRecyclerView productsView;
    public ShimmerFrameLayout shimmerView;
    public ListAdapter adapter;
    public EndlessScrollListener loadMoreListener;
    public DataList<Product> products = new DataList<>();
    /**
     * offset counts the products already loaded and is sent with each page request; totalCount
     * comes from onCountReceived and caps paging.
     */
    public int offset = 0, totalCount = 0;
    /**
     * onCreate replaces this with the id from the intent before any request is sent.
     */
    public String subCategoryId = "0";

    @Override
    public void onResult(String result, boolean isError) {
        // Reads brand_id, brand_name and brand_img from each array element. A parse failure keeps
        // the brands read before it.
        if (!isError) {
            ArrayList<Brand> brands = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String id = jsonObject.getString("brand_id");
                    String name = jsonObject.getString("brand_name");
                    String img = jsonObject.getString("brand_img");
                    brands.add(new Brand(id, name, img));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The container is emptied first so a repeated reply does not duplicate brand views.
            brandsContainer.removeAllViews();

            for (int i = 0; i < brands.size(); i++) {
                // Each brand gets its own view inflated without a parent, and its click listener
                // receives that brand.
                View v = LayoutInflater.from(this).inflate(R.layout.brand_view, null);
                ImageView ivBrandImage = v.findViewById(R.id.ivBrandImage);
                TextView tvBrandName = v.findViewById(R.id.tvBrandName);
                Brand brand = brands.get(i);
                tvBrandName.setText(brand.getBrandName());
                AppUtils.loadImage(this, ivBrandImage, brand.getBrandImage());
                v.setOnClickListener(new BrandClickListener(this, brand));
                brandsContainer.addView(v);
            }
        }
    }

    @Override
    public void onCountReceived(Integer count) {
        // The total is stored before the first page is requested, so the load-more check has a
        // value to compare against.
        totalCount = count;
        loadProducts();
    }

    public void loadProducts() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", AppUtils.encode(subCategoryId));
        // The type is always the sub-category code, so products are looked up by this
        // sub-category's id.
        params.put("type", AppUtils.encode(QrCollectionView.SUBCATEGORY.toString()));
        params.put("offset", AppUtils.encode(String.valueOf(offset)));
        // This activity is passed as the listener, so each page arrives in onProductsLoaded.
        new ShopListRequest(this, this, ApiUrls.PRODUCTS, params, this, false, ShopListRequest.PRODUCTS).send();
    }

    @Override
    public void onProductsLoaded(ArrayList<Product> productList) {
        // An offset of zero marks the first page. The adapter, two-column grid, product list and
        // load-more listener are created here once, and later pages only append.
        if (offset == 0) {
            adapter = new ListAdapter();
            productsView.setAdapter(adapter);

            GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
            layoutManager.setSpanSizeLookup(adapter.spanSizeLookup);
            productsView.setHasFixedSize(true);
            productsView.setLayoutManager(layoutManager);

            products = new DataList<>();
            products.addAll(productList);

            adapter.setItemAdapter(new ProductAdapter(this, this, adapter, products));
            adapter.setSpanCount(layoutManager.getSpanCount());
            adapter.setItems(products);

            loadMoreListener = new EndlessScrollListener(productsView, R.layout.item_loading) {
                @Override
                public void onLoadMore() {
                    // A new page is requested only while fewer products are loaded than the
                    // reported total.
                    if (products.size() < totalCount) {
                        loadProducts();
                    }
                }
            };

            adapter.setLoadMoreListener(loadMoreListener);
            // Every adapter data change re-checks the empty state so the empty view tracks whether
            // any products are present.
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    productsView.updateEmptyState();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    productsView.updateEmptyState();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    onItemRangeChanged(positionStart, itemCount);
                    productsView.updateEmptyState();
                }

                @Override
                public void onItemRangeInserted(int i, int i1) {
                    productsView.updateEmptyState();
                }

                @Override
                public void onItemRangeRemoved(int i, int i1) {
                    productsView.updateEmptyState();
                }
            });
        } else {
            // Later pages go into the list the adapter already holds, the loading row is finished,
            // and the grid is fully refreshed.
            products.addAll(productList);
            loadMoreListener.finishLoading();
            adapter.notifyDataSetChanged();
        }
        // Example: pages of 10 and 10 move offset to 10, then to 20, and each value is sent with
        // the following request.
        offset = products.size();
        productsView.setVisibility(View.VISIBLE);
        shimmerView.setVisibility(View.GONE);

        // Load-more stops when the loaded count equals the total or a page adds no products. An
        // empty first page stops it immediately.
        if (productList.isEmpty() || offset == totalCount) {
            loadMoreListener.markEnd();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_category);
        // Generic title shown until the sub-category name from the intent replaces it.
        getSupportActionBar().setTitle(R.string.sub_category);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        brandsContainer = findViewById(R.id.llBrands);
        productsView = findViewById(R.id.rvProducts);
        shimmerView = findViewById(R.id.shimmer_products_view);
        RelativeLayout emptyView = findViewById(R.id.empty_view);

        productsView.setEmptyView(emptyView);

        Intent intent = getIntent();
        // Without the SubCategory extra no request is sent, so neither brands nor products load.
        if (intent.hasExtra("SubCategory")) {
            SubCategory subCategory = (SubCategory) intent.getSerializableExtra("SubCategory");
            subCategoryId = subCategory.getSubCategoryID();
            getSupportActionBar().setTitle(subCategory.getSubCategoryName());

            HashMap<String, String> params = new HashMap<>();
            params.put("sub_category_id", AppUtils.encode(subCategory.getSubCategoryID()));
            // The brands reply arrives in onResult because this activity is the listener.
            new ApiCall(this, this, ApiUrls.SUB_CATEGORY_BRANDS, params, this, false).send();

            // The placeholder shows and the grid stays hidden until the first page is loaded.
            shimmerView.setVisibility(View.VISIBLE);
            productsView.setVisibility(View.GONE);
            // the product count arrives in onCountReceived, which starts the first page load
            new ResponseHandler(this, this, QrCollectionView.SUBCATEGORY.toString(), subCategoryId, this, false, 2).execute();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow goes through the back action, so it behaves like the system back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
