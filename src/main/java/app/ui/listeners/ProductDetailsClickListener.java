/*
 * Opens the product details screen after InputUtils.putTextExtra fills the intent from the product
 * id view under the "ProductID" key.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fennotro.ecommerce.ProductDetailsActivity;
import com.fennotro.ui.EcommerceFragmentNew;
import app.util.InputUtils;

public final class ProductDetailsClickListener implements View.OnClickListener {

    public final EcommerceFragmentNew fragment;
    public final TextView productIdView;

    public ProductDetailsClickListener(EcommerceFragmentNew fragment, TextView productIdView) {
        this.fragment = fragment;
        this.productIdView = productIdView;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(fragment.requireContext(), ProductDetailsActivity.class);
        // The view is handed over on each click rather than at construction, so the value comes
        // from the view as it is when tapped.
        InputUtils.putTextExtra(productIdView, intent, "ProductID");
        fragment.startActivity(intent);
    }
}
