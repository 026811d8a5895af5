package app.shop.ui;

/**
 * Marks the shop home fragment as the receiver of the top-products reply. The replies are handed over by casting
 * the listener to the screen class, so there is nothing to implement.
 */
public interface TopProductsView {}
