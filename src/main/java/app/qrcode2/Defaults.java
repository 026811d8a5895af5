package app.qrcode2;

/**
 * Default values.
 */
public final class Defaults {
    /**
     * Default integer value (1).
     */
    public static final Integer ONE = 1;
}
