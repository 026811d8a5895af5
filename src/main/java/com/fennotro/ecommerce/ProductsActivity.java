/*
 * Displays a product list passed in the intent as a two-column grid, with no network call. The
 * Title extra replaces the action bar title, and the ProductList extra is copied into a DataList
 * that a ListAdapter renders through ProductAdapter. A shimmer placeholder shows until the list is
 * bound; if either extra is missing, the shimmer stays visible and the grid stays hidden.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.ecommerce.data.Product;
import com.fennotro.shreerecharge.R;

import app.ui.ProductsAdapterObserver;

import app.shop.ui.ProductAdapter;

import java.util.ArrayList;
import recycler.DataList;
import recycler.ListAdapter;

public class ProductsActivity extends AppCompatActivity {

    public ListAdapter productAdapter;
    public DataList<Product> productData;
    public ShimmerFrameLayout shimmerView;
    public RecyclerView productList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products);

        getSupportActionBar().setTitle(R.string.products);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        productList = findViewById(R.id.rvProducts);
        shimmerView = findViewById(R.id.shimmer_products_view);

        shimmerView.setVisibility(View.VISIBLE);
        productList.setVisibility(View.GONE);

        Intent intent = getIntent();
        // Both extras are needed; ProductList is cast to an ArrayList of Product as read from the
        // serialized extra.
        if (intent.hasExtra("Title") && intent.hasExtra("ProductList")) {
            getSupportActionBar().setTitle(intent.getStringExtra("Title"));
            ArrayList<Product> productArrayList = (ArrayList<Product>) intent.getSerializableExtra("ProductList");

            productAdapter = new ListAdapter();
            productList.setAdapter(productAdapter);

            GridLayoutManager layoutManager = new GridLayoutManager(ProductsActivity.this, 2);
            // The adapter supplies the span lookup and, below, receives the span count of 2, so it
            // can choose how many of the two columns each item takes.
            layoutManager.setSpanSizeLookup(productAdapter.spanSizeLookup);

            productList.setHasFixedSize(true);
            productList.setLayoutManager(layoutManager);

            productData = new DataList<>();
            productData.addAll(productArrayList);

            productAdapter.setItemAdapter(new ProductAdapter(ProductsActivity.this, ProductsActivity.this, productAdapter, productData));
            productAdapter.setSpanCount(layoutManager.getSpanCount());
            productAdapter.setItems(productData);
            // Registered after setItems, so ProductsAdapterObserver only sees changes made after
            // the initial items.
            productAdapter.registerAdapterDataObserver(new ProductsAdapterObserver(this));

            productList.setVisibility(View.VISIBLE);
            shimmerView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
