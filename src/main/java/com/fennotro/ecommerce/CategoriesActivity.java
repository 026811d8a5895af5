/*
 * Builds the tile grid once, in onCreate, from the serialized category list. It makes no network
 * call and never refreshes, so the grid shows exactly the list that was passed in. Each tile gets
 * a click listener carrying a SubCategory built from its category.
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

import com.fennotro.ecommerce.data.Category;
import com.fennotro.ecommerce.data.SubCategory;
import com.fennotro.shreerecharge.R;

import java.util.ArrayList;

import app.core.AppUtils;
import app.ui.CategoryClickListener;

/**
 * Every shop category, handed over in the "CategoryList" extra, as a grid of tiles. A tile opens
 * that category's sub-categories (CategoryActivity).
 */
public class CategoriesActivity extends AppCompatActivity {

    public GridLayout categoriesGrid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);
        getSupportActionBar().setTitle(R.string.categories);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        categoriesGrid = findViewById(R.id.glCategories);

        Intent intent = getIntent();
        if (intent.hasExtra("CategoryList")) {
            // The cast is unchecked: the extra must hold an ArrayList, and its elements are
            // checked as Category only when the loop reads them. Without the extra the grid stays
            // empty.
            ArrayList<Category> categories = (ArrayList<Category>) intent.getSerializableExtra("CategoryList");
            for (Category category : categories) {
                // Inflating with a null parent drops the layout_* attributes of the tile's root,
                // so the GridLayout applies its own defaults in addView.
                View tile = LayoutInflater.from(this).inflate(R.layout.category_view, null);
                ImageView image = tile.findViewById(R.id.ivCategoryImage);
                TextView name = tile.findViewById(R.id.tvCategoryName);
                name.setText(category.getCategoryName());
                AppUtils.loadImage(this, image, category.getCategoryImage());
                // Sub-category id "-1" stands for the whole category.
                tile.setOnClickListener(new CategoryClickListener(this, new SubCategory("-1", category.getCategoryName(), category.getCategoryImage(), category.getCategoryID(), category.getCategoryName())));
                categoriesGrid.addView(tile);
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up acts like back, so it returns to whichever screen started this one.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
