package app.core;

/**
 * Where an AEPS settlement goes, sent to SettlementTransfer as the "SettlementType" extra.
 */
public final class SettlementTypes {
    public static final Integer RECHARGE_WALLET = 1;
    public static final Integer DMT_WALLET = 2;
}
