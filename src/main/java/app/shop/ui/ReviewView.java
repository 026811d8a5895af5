package app.shop.ui;

/**
 * Marks the reviews screen as the receiver of the review count. The replies are handed over by casting
 * the listener to the screen class, so there is nothing to implement.
 */
public interface ReviewView {}
