/*
 * Callback told whether a wishlist change succeeded, for which product and which action type.
 */
package app.shop.ui;

public interface WishlistListener {
    void onWishlistUpdated(Boolean isSuccessfully, String productId, Integer type);
}
