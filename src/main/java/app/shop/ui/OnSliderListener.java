package app.shop.ui;

/**
 * Marks the shop home, which receives the slider images. The replies are handed over by casting
 * the listener to the screen class, so there is nothing to implement.
 */
public interface OnSliderListener {}
