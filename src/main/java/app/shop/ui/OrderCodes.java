package app.shop.ui;

/**
 * Boxed Integer constants. Use equals, because == compares Integer references.
 */
public final class OrderCodes {

    public static final Integer FIRST = 1;
    public static final Integer SECOND = 2;

    /** order_type of an order paid before delivery (wallet or online). */
    public static final Integer PREPAID = FIRST;
    /** order_type of an order paid in cash on delivery. */
    public static final Integer COD = SECOND;
}
