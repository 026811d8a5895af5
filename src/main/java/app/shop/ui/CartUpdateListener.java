/*
 * Receives a cart request's outcome with the product, the variant and the requested quantity.
 */
package app.shop.ui;

public interface CartUpdateListener {
    void onCartUpdated(Boolean status, String productID, String productDetailsId, String quantity);
}
