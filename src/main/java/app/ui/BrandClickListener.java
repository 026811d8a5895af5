/*
 * Opens BrandActivity for one brand when its view is clicked, sending the Brand object from the
 * SubCategoryActivity that created the listener.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.fennotro.ecommerce.BrandActivity;
import com.fennotro.ecommerce.SubCategoryActivity;
import com.fennotro.ecommerce.data.Brand;

public final class BrandClickListener implements View.OnClickListener {
    public final SubCategoryActivity activity;
    public final Brand brand;

    public BrandClickListener(SubCategoryActivity activity, Brand brand) {
        this.activity = activity;
        this.brand = brand;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, BrandActivity.class);
        // The receiving activity must read this extra under the exact key "Brand", and Brand must
        // be Parcelable or Serializable for this putExtra overload.
        intent.putExtra("Brand", brand);
        activity.startActivity(intent);
    }
}
