/*
 * Holds three Integer order codes, ORDER_ONE to ORDER_THREE, with the values 1, 2 and 3.
 */
package app.core;

public final class OrderCode {
    public static final Integer ORDER_ONE = 1, ORDER_TWO = 2, ORDER_THREE = 3;
}
