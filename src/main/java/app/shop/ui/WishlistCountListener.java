/*
 * Callback that receives a single Integer count from the code that reports it.
 */
package app.shop.ui;

public interface WishlistCountListener {
    void onCountReceived(Integer count);
}
