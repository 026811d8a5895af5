/*
 * Shows one brand's products in a two-column grid that loads further pages as the user scrolls.
 * onCreate takes the Brand extra, sets the title and brand id, and starts a ResponseHandler for
 * that brand while a shimmer placeholder is shown. onCountReceived stores the total product count
 * and requests a page from the current offset. onProductsLoaded builds the adapter, scroll
 * listener and empty-state observer on the first page and appends items on later ones. offset,
 * totalCount and productItems are shared across these calls and decide when paging stops.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.ApiUrls;
import app.core.AppUtils;
import app.core.ResponseHandler;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.ecommerce.data.Brand;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.fennotro.ecommerce.data.Product;
import com.fennotro.shreerecharge.R;

import app.shop.ui.ProductAdapter;
import shop.QrCollectionView;
import app.shop.ui.WishlistCountListener;
import app.shop.ui.ProductListListener;

import recycler.DataList;
import recycler.ListAdapter;
import paging.EndlessScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import app.core.ApiCall;
import app.shop.ui.ShopListRequest;

public class BrandActivity extends AppCompatActivity implements WishlistCountListener, ProductListListener {

    public EmptyRecyclerView productList;
    public DataList<Product> productItems = new DataList<>();
    public EndlessScrollListener loadMoreListener;
    public ListAdapter productAdapter;
    public ShimmerFrameLayout shimmerView;

    /**
     * Number of products already held, sent as the paging offset. A value of 0 selects the
     * first-page setup in onProductsLoaded.
     */
    public int offset = 0;
    /**
     * Total number of products for the brand, as passed to onCountReceived. Scroll-triggered loads
     * stop once productItems reaches it.
     */
    public int totalCount = 0;

    /**
     * Stays "0" when the activity opens without a Brand extra, and in that case no request is
     * started.
     */
    public String brandId = "0";

    @Override
    public void onProductsLoaded(ArrayList<Product> products) {
        // The first page replaces any held items and builds the adapter, grid and listeners once.
        // Later pages reuse them.
        if(offset == 0) {
            productAdapter = new ListAdapter();
            productList.setAdapter(productAdapter);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
            // The adapter supplies the span sizes and is given the same span count of 2, so its
            // rows line up with the grid.
            gridLayoutManager.setSpanSizeLookup(productAdapter.spanSizeLookup);
            productList.setHasFixedSize(true);
            productList.setLayoutManager(gridLayoutManager);

            productItems = new DataList<>();
            productItems.addAll(products);

            productAdapter.setItemAdapter(new ProductAdapter(this, this, productAdapter, productItems));
            productAdapter.setSpanCount(gridLayoutManager.getSpanCount());
            productAdapter.setItems(productItems);

            loadMoreListener = new EndlessScrollListener(productList, R.layout.item_loading) {
                @Override
                public void onLoadMore() {
                    // A scroll to the end only triggers a request while fewer items are held than
                    // totalCount.
                    if (productItems.size() < totalCount) {
                        loadProducts();
                    }
                }
            };
            productAdapter.setLoadMoreListener(loadMoreListener);

            // Every change callback re-evaluates the empty view, so the empty layout follows the
            // adapter's contents after inserts, removals and full refreshes.
            RecyclerView.AdapterDataObserver adapterDataObserver = new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    productList.updateEmptyState();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    productList.updateEmptyState();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    onItemRangeChanged(positionStart, itemCount);
                    productList.updateEmptyState();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    productList.updateEmptyState();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    productList.updateEmptyState();
                }
            };
            productAdapter.registerAdapterDataObserver(adapterDataObserver);

        } else {
            productItems.addAll(products);
            // Ends the current load on the listener, then redraws the whole list with the appended
            // items.
            loadMoreListener.finishLoading();
            productAdapter.notifyDataSetChanged();
        }
        // offset follows the held count. For example, with totalCount 25 and pages of 10, offset
        // goes 0, 10, 20, 25, and at 25 the end is marked.
        offset = productItems.size();
        productList.setVisibility(View.VISIBLE);
        shimmerView.setVisibility(View.GONE);
        // Loading is marked complete when the held count exactly equals totalCount or a page adds
        // no items.
        if(products.isEmpty() || offset == totalCount) {
            loadMoreListener.markEnd();
        }
    }

    public void loadProducts() {
        HashMap<String, String> nameValuePairs = new HashMap<>();
        nameValuePairs.put("id", AppUtils.encode(brandId));
        nameValuePairs.put("type", AppUtils.encode(QrCollectionView.BRAND.toString()));
        // The offset is the number of items already loaded, so each request continues after the
        // last page received.
        nameValuePairs.put("offset", AppUtils.encode(String.valueOf(offset)));

        ShopListRequest productRequest = new ShopListRequest(BrandActivity.this, BrandActivity.this, ApiUrls.PRODUCTS_BY_BRAND_URL, nameValuePairs, BrandActivity.this, false, ShopListRequest.PRODUCTS);
        productRequest.send();
    }

    @Override
    public void onCountReceived(Integer count) {
        // The count is stored before loading so that the onLoadMore guard and the end check
        // compare against it.
        totalCount = count;
        loadProducts();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand);

        getSupportActionBar().setTitle(R.string.brand);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        productList = (EmptyRecyclerView) findViewById(R.id.rvProducts);
        shimmerView = (ShimmerFrameLayout) findViewById(R.id.shimmer_products_view);

        shimmerView.setVisibility(View.VISIBLE);
        productList.setVisibility(View.GONE);

        RelativeLayout emptyLayout = (RelativeLayout) findViewById(R.id.empty_view);
        productList.setEmptyView(emptyLayout);

        Intent intent = getIntent();
        if(intent.hasExtra("Brand")) {
            Brand brand = (Brand) intent.getSerializableExtra("Brand");
            brandId = brand.getBrandID();
            getSupportActionBar().setTitle(brand.getBrandName());

            shimmerView.setVisibility(View.VISIBLE);
            productList.setVisibility(View.GONE);

            // The shimmer stays visible until the first page arrives in onProductsLoaded.
            new ResponseHandler(BrandActivity.this, this, QrCollectionView.BRAND.toString(), brandId, this, false, 2).execute();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
