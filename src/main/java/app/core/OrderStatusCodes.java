/*
 * Named integer codes for order status: pending is 1 and completed is 2.
 */
package app.core;

public final class OrderStatusCodes {
    public static final Integer PENDING = 1;
    public static final Integer COMPLETED = 2;
}
