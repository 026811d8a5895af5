package app.shop.ui;

/**
 * Marks the billing screen as the receiver of the customer's default address. The replies are handed over by casting
 * the listener to the screen class, so there is nothing to implement.
 */
public interface AddressReceiver {}
