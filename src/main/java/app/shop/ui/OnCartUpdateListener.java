package app.shop.ui;

/**
 * Marks the shop home as a screen whose cart badge follows cart changes. The replies are handed over by casting
 * the listener to the screen class, so there is nothing to implement.
 */
public interface OnCartUpdateListener {}
