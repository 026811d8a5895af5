package app.core;

public final class TypeIds {
    /**
     * Boxed Integer constants: compare them with equals, since == tests identity.
     */
    public static final Integer TYPE_ONE = 1;
    public static final Integer TYPE_TWO = 2;
    public static final Integer TYPE_THREE = 3;

    /**
     * The user's wallets, as the "from_wallet"/"to_wallet" extras of InternalPaymentTransfer and
     * the wallet fields of its transfer request name them.
     */
    public static final Integer RECHARGE_WALLET = 1;
    public static final Integer DMT_WALLET = 2;
    public static final Integer AEPS_WALLET = 3;
}
