/*
 * Callback that hands a loaded list of Category objects to its implementer.
 */
package app.shop.ui;

import com.fennotro.ecommerce.data.Category;

import java.util.ArrayList;

public interface CategoryListener {
    void onCategoriesLoaded(ArrayList<Category> categories);
}
