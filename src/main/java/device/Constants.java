/*
 * Holds the boxed Integer values 1, 2 and 3 as shared constants.
 */
package device;

public final class Constants {

    public static final Integer ONE = 1;
    public static final Integer TWO = 2;
    public static final Integer THREE = 3;

}
