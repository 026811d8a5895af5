/*
 * Opens the categories screen with the fragment's category list, leaving out every category whose
 * id is "0".
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.ecommerce.CategoriesActivity;
import com.fennotro.ecommerce.data.Category;
import com.fennotro.ui.EcommerceFragmentNew;

import java.util.ArrayList;

public final class CategoriesClickListener implements View.OnClickListener {

    public final EcommerceFragmentNew fragment;
    /**
     * This is a raw list that onClick casts to a list of Category. It must hold only non-null
     * Category objects, or the loop throws.
     */
    public final ArrayList categories;

    public CategoriesClickListener(EcommerceFragmentNew fragment, ArrayList categories) {
        this.fragment = fragment;
        this.categories = categories;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(fragment.requireContext(), CategoriesActivity.class);
        // A fresh list is built, so filtering does not change the held list.
        ArrayList<Category> categoryList = new ArrayList<>();
        for (Category category : (ArrayList<Category>) categories) {
            if (!category.getCategoryID().equals("0")) {
                categoryList.add(category);
            }
        }
        // An ArrayList selects putExtra's Serializable overload, so each Category must be
        // serializable when the intent is sent.
        intent.putExtra("CategoryList", categoryList);
        fragment.startActivity(intent);
    }
}
