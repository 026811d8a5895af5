/*
 * Opens the product list screen with the weekly best sellers title string, carrying the fragment's
 * list as it is.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.ecommerce.ProductsActivity;
import com.fennotro.shreerecharge.R;
import com.fennotro.ui.EcommerceFragmentNew;

import java.util.ArrayList;

public final class WeeklyBestSellersClickListener implements View.OnClickListener {

    public final EcommerceFragmentNew fragment;
    public final ArrayList products;

    public WeeklyBestSellersClickListener(EcommerceFragmentNew fragment, ArrayList products) {
        this.fragment = fragment;
        this.products = products;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(fragment.requireContext(), ProductsActivity.class);
        intent.putExtra("Title", fragment.getResources().getString(R.string.weekly_best_sellers));
        // Unlike the featured and top product lists, nulls are not filtered out here. The held
        // list itself is handed to putExtra.
        intent.putExtra("ProductList", products);
        fragment.startActivity(intent);
    }
}
