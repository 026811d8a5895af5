/*
 * Named integer codes for payment type: online is 1 and offline is 2.
 */
package app.core;

public final class PaymentTypeCodes {
    public static final Integer ONLINE = 1;
    public static final Integer OFFLINE = 2;
}
