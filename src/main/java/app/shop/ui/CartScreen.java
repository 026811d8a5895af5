package app.shop.ui;

/**
 * Marks the cart screen as the receiver of cart-item removals. The replies are handed over by casting
 * the listener to the screen class, so there is nothing to implement.
 */
public interface CartScreen {}
