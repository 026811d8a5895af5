/*
 * Defines three public Integer constants, 1, 2 and 3, and nothing else.
 */
package app.shop.ui;

public final class StockCodes {

    public static final Integer FIRST = 1;
    public static final Integer SECOND = 2;
    public static final Integer THIRD = 3;
}
