package app.shop.ui;

/**
 * Boxed Integer constants. Use equals, because == compares Integer references.
 */
public final class FilterCodes {

    public static final Integer FIRST = 1;
    public static final Integer SECOND = 2;
    public static final Integer THIRD = 3;

    /** payment_type of an order paid from the wallet. */
    public static final Integer WALLET = FIRST;
    /** payment_type of an order paid online through Razorpay. */
    public static final Integer RAZORPAY = SECOND;
    /** payment_type of an order paid in cash on delivery. */
    public static final Integer COD = THIRD;
}
