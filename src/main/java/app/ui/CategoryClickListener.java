/*
 * Sends a click on a category entry to one of two screens, chosen by the entry's sub-category ID.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.fennotro.ecommerce.CategoriesActivity;
import com.fennotro.ecommerce.CategoryActivity;
import com.fennotro.ecommerce.SubCategoryActivity;
import com.fennotro.ecommerce.data.SubCategory;

public final class CategoryClickListener implements View.OnClickListener {
    public final CategoriesActivity activity;
    public final SubCategory category;

    public CategoryClickListener(CategoriesActivity activity, SubCategory category) {
        this.activity = activity;
        this.category = category;
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // A sub-category ID of "-1" opens CategoryActivity with only the category ID and name,
        // while any other ID opens SubCategoryActivity with the whole SubCategory;
        // getSubCategoryID() must not return null or equals throws.
        if (category.getSubCategoryID().equals("-1")) {
            intent = new Intent(activity, CategoryActivity.class);
            intent.putExtra("CategoryID", category.getCategoryID());
            intent.putExtra("CategoryName", category.getCategoryName());
        } else {
            intent = new Intent(activity, SubCategoryActivity.class);
            intent.putExtra("SubCategory", category);
        }
        activity.startActivity(intent);
    }
}
