/*
 * Opens SubCategoryActivity from a CategoryActivity entry, passing the whole SubCategory under the
 * "SubCategory" key, the same key CategoryClickListener uses for its non-"-1" case.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.fennotro.ecommerce.CategoryActivity;
import com.fennotro.ecommerce.SubCategoryActivity;
import com.fennotro.ecommerce.data.SubCategory;

public final class SubCategoryOpenListener implements View.OnClickListener {
    public final CategoryActivity activity;
    public final SubCategory category;

    public SubCategoryOpenListener(CategoryActivity activity, SubCategory category) {
        this.activity = activity;
        this.category = category;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, SubCategoryActivity.class);
        // SubCategory must be Parcelable or Serializable for this putExtra overload.
        intent.putExtra("SubCategory", category);
        activity.startActivity(intent);
    }
}
