/*
 * Wishlist screen that fetches the wishlisted products once and shows them in a two-column grid.
 * onCreate shows a shimmer placeholder and sends the wishlist request. The reply arrives in
 * onProductsLoaded, which builds the adapter and grid and swaps the placeholder for the list.
 * There is no paging, so the whole wishlist comes in one reply.
 */
package com.fennotro.ecommerce;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;


import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.fennotro.ecommerce.data.Product;
import com.fennotro.shreerecharge.R;

import recycler.DataList;
import recycler.ListAdapter;

import app.ui.WishlistDataObserver;

import app.shop.ui.ProductAdapter;
import app.shop.ui.ProductListListener;
import app.shop.ui.ShopListRequest;

import java.util.ArrayList;
import java.util.HashMap;
import androidx.recyclerview.widget.RecyclerView;
import app.core.ApiCall;
import app.core.ApiUrls;

public class WishlistActivity extends AppCompatActivity implements ProductListListener {

    public EmptyRecyclerView productsView;
    public ShimmerFrameLayout shimmerView;
    public ListAdapter adapter;
    /**
     * Assigned only in onProductsLoaded and null until the first reply arrives.
     */
    public DataList<Product> products;

    @Override
    public void onProductsLoaded(ArrayList<Product> productList) {
        // Everything is rebuilt on each call, so a repeated reply replaces the grid rather than
        // appending to it.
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

        // Changes to the adapter's data are passed to WishlistDataObserver, which is given this
        // activity.
        adapter.registerAdapterDataObserver(new WishlistDataObserver(this));
        productsView.setVisibility(View.VISIBLE);
        shimmerView.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wishlist);
        getSupportActionBar().setTitle(R.string.my_wishlist);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        productsView = findViewById(R.id.rvProducts);
        shimmerView = findViewById(R.id.shimmer_products_view);
        RelativeLayout emptyView = findViewById(R.id.empty_view);

        productsView.setEmptyView(emptyView);

        shimmerView.setVisibility(View.VISIBLE);
        productsView.setVisibility(View.GONE);

        // No parameters are sent; the request targets the wishlist URL and reports back through
        // onProductsLoaded.
        HashMap<String, String> params = new HashMap<>();
        new ShopListRequest(this, this, ApiUrls.WISHLIST, params, this, false, ShopListRequest.PRODUCTS).send();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
