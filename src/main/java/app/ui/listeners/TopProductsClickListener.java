/*
 * Opens the product list screen with the top products title string. It carries the fragment's top
 * products, with null entries removed.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.ecommerce.ProductsActivity;
import com.fennotro.ecommerce.data.Product;
import com.fennotro.shreerecharge.R;
import com.fennotro.ui.EcommerceFragmentNew;

import java.util.ArrayList;

public final class TopProductsClickListener implements View.OnClickListener {

    public final EcommerceFragmentNew fragment;
    /**
     * This is a raw list cast to a list of Product on click. Any non-null element of another type
     * throws ClassCastException.
     */
    public final ArrayList products;

    public TopProductsClickListener(EcommerceFragmentNew fragment, ArrayList products) {
        this.fragment = fragment;
        this.products = products;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(fragment.requireContext(), ProductsActivity.class);
        intent.putExtra("Title", fragment.getResources().getString(R.string.top_products));
        // The list is copied, so nulls are dropped while the held list stays unchanged. For
        // example, [null, A] is sent as [A], and an all-null list is sent empty.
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
