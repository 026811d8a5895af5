/*
 * Callback that hands a loaded list of Product objects to its implementer.
 */
package app.shop.ui;

import com.fennotro.ecommerce.data.Product;

import java.util.ArrayList;

public interface ProductListListener {
    void onProductsLoaded(ArrayList<Product> products);
}
