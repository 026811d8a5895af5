/*
 * Opens the product list screen with the featured products title string. It carries the fragment's
 * featured products, with null entries removed.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.ecommerce.ProductsActivity;
import com.fennotro.ecommerce.data.Product;
import com.fennotro.shreerecharge.R;
import com.fennotro.ui.EcommerceFragmentNew;

import java.util.ArrayList;

public final class FeaturedProductsClickListener implements View.OnClickListener {

    public final EcommerceFragmentNew fragment;
    /**
     * This is a raw list cast to a list of Product on click. Any non-null element of another type
     * throws ClassCastException.
     */
    public final ArrayList products;

    public FeaturedProductsClickListener(EcommerceFragmentNew fragment, ArrayList products) {
        this.fragment = fragment;
        this.products = products;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(fragment.requireContext(), ProductsActivity.class);
        intent.putExtra("Title", fragment.getResources().getString(R.string.featured_products));
        // The products are copied rather than passed directly, so nulls are dropped without
        // changing the held list. For example, [A, null, B] is sent as [A, B].
        ArrayList<Product> productList = new ArrayList<>();
        for (Product product : (ArrayList<Product>) products) {
            if (product != null) {
                productList.add(product);
            }
        }
        intent.putExtra("ProductList", productList);
        fragment.startActivity(intent);
    }
}
