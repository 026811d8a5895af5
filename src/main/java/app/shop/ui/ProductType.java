package app.shop.ui;

/**
 * Which product section of the shop home a product request is for (the "type" request field).
 * Boxed Integers: compare through toString or equals.
 */
public final class ProductType {

    public static final Integer TOP_PRODUCTS = 1;
    public static final Integer FEATURED_PRODUCTS = 2;
    public static final Integer BEST_SELLERS = 3;
    public static final Integer FLASH_SALE = 4;
}
