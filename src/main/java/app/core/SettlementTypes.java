package app.core;

/**
 * Where an AEPS settlement goes, sent to SettlementTransfer as the "SettlementType" extra.
 */
public final class SettlementTypes {
    public static final Integer RECHARGE_WALLET = 1;
    public static final Integer DMT_WALLET = 2;
    /** The same values under the names the menu listeners use. */
    public static final Integer rechargeWallet = RECHARGE_WALLET;
    public static final Integer dmtWallet = DMT_WALLET;
}
