package app.qrcode2;

/**
 * Default values.
 */
public final class Defaults {
    /**
     * Default integer value (1).
     */
    public static final Integer ONE = 1;

    /**
     * Transaction type sent when a gateway top-up is started (the same value as ONE).
     */
    public static final Integer TXN_TYPE = ONE;
}
