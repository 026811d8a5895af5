/*
 * Callback that hands a loaded list of SubCategory objects to its implementer.
 */
package app.shop.ui;

import com.fennotro.ecommerce.data.SubCategory;

import java.util.ArrayList;

public interface SubCategoryListener {
    void onSubCategoriesLoaded(ArrayList<SubCategory> subCategoryList);
}
