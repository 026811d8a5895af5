/*
 * Loads one category's sub-categories from the server and fills a tile grid with them. onCreate
 * reads the category id, shows the shimmer placeholder in place of the grid and sends the request.
 * The reply arrives in onSubCategoriesLoaded, which rebuilds the grid, swaps the shimmer back for
 * the grid and shows the empty view for an empty list. Without a CategoryID extra no request is
 * sent, and the views keep their layout defaults.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.ecommerce.data.SubCategory;
import com.fennotro.shreerecharge.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.core.ApiUrls;
import app.core.AppUtils;
import app.paymentlog.ResponseHandler;
import app.shop.ui.SubCategoryListener;
import app.ui.SubCategoryOpenListener;

/**
 * One category (extras "CategoryID" and "CategoryName"): its sub-categories as a grid of tiles. A
 * tile opens the products of that sub-category.
 */
public class CategoryActivity extends AppCompatActivity implements SubCategoryListener {

    /**
     * Stays "" unless the CategoryID extra is present.
     */
    public String categoryId = "";
    public GridLayout subCategoriesGrid;
    public ShimmerFrameLayout shimmerView;
    public View emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        getSupportActionBar().setTitle(R.string.sub_category);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        subCategoriesGrid = findViewById(R.id.glSubCategories);
        shimmerView = findViewById(R.id.shimmer_sub_categories_view);
        emptyView = findViewById(R.id.empty_view);

        Intent intent = getIntent();
        if (intent.hasExtra("CategoryID")) {
            categoryId = intent.getStringExtra("CategoryID");
            if (intent.hasExtra("CategoryName")) {
                getSupportActionBar().setTitle(intent.getStringExtra("CategoryName"));
            }
            // The placeholder stands in for the grid until onSubCategoriesLoaded swaps the two
            // back.
            shimmerView.setVisibility(View.VISIBLE);
            subCategoriesGrid.setVisibility(View.GONE);
            HashMap<String, String> params = new HashMap<>();
            params.put("category_id", AppUtils.encode(categoryId));
            // This activity is passed as the SubCategoryListener, so the parsed list comes back
            // through onSubCategoriesLoaded.
            new ResponseHandler(this, this, ApiUrls.SUB_CATEGORIES, params, this, false, 2).execute();
        }
    }

    @Override
    public void onSubCategoriesLoaded(ArrayList<SubCategory> subCategoryList) {
        // Clearing first means a repeated delivery replaces the tiles instead of appending to
        // them.
        subCategoriesGrid.removeAllViews();
        for (SubCategory subCategory : subCategoryList) {
            View tile = LayoutInflater.from(this).inflate(R.layout.category_view, null);
            ImageView image = tile.findViewById(R.id.ivCategoryImage);
            TextView name = tile.findViewById(R.id.tvCategoryName);
            name.setText(subCategory.getSubCategoryName());
            AppUtils.loadImage(this, image, subCategory.getSubCategoryImage());
            tile.setOnClickListener(new SubCategoryOpenListener(this, subCategory));
            subCategoriesGrid.addView(tile);
        }
        // The grid is made visible even when it is empty, and the empty view covers that case: a
        // list of size 0 shows it, a list of size 3 hides it.
        shimmerView.setVisibility(View.GONE);
        subCategoriesGrid.setVisibility(View.VISIBLE);
        emptyView.setVisibility(subCategoryList.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up acts like back.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
