/*
 * Defines a single public Integer constant, FIRST, equal to 1.
 */
package app.shop.ui;

public final class ViewCodes {

    public static final Integer FIRST = 1;
}
