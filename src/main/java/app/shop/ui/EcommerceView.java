package app.shop.ui;

/**
 * Marks the shop home fragment as a view the shop requests may update. The replies are handed over by casting
 * the listener to the screen class, so there is nothing to implement.
 */
public interface EcommerceView {}
