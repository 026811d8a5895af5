package device;

/**
 * Transfer modes of a bank payout, as sent in the "mode"/"txn_mode" request fields.
 */
public final class TransferModes {
    public static final Integer IMPS = 1;
    public static final Integer NEFT = 2;
    public static final Integer UPI = 3;
    public static final Integer RTGS = 4;
}
