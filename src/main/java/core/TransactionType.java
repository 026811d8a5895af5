package core;

/**
 * Codes of the wallet ledger's transaction_type field (TRANSACTION_REPORT_URL, MEMBER_WALLET_TOPUP):
 * what moved the money in each entry. The reports compare them via toString().
 */
public final class TransactionType {
    public static final Integer RECHARGE = 1;
    public static final Integer FUND_REQUEST = 2;
    public static final Integer FUND_TRANSFER = 3;
    public static final Integer MANUAL = 4;
    public static final Integer COMMISSION = 5;
    public static final Integer SURCHARGE = 6;
    public static final Integer CASHBACK = 7;
    public static final Integer REFUND_COMMISSION = 8;
    public static final Integer REFUND_SURCHARGE = 9;
    public static final Integer ACCOUNT_ACTIVATION = 10;
    public static final Integer AEPS_CREDIT = 11;
    public static final Integer SHOPPING_PAYMENT = 12;
    public static final Integer IFT = 13;
    public static final Integer IFT_CHARGES = 14;
    public static final Integer PAN_APPLICATION = 15;
    public static final Integer ONLINE_PAYMENT = 16;
    public static final Integer REFUND_ONLINE_PAYMENT = 17;
    public static final Integer PG_CHARGES = 18;
    public static final Integer FORM_CHARGE = 19;
    public static final Integer FORM_CHARGE_REFUND = 20;
    /** A recharge paid from credit rather than from the wallet balance. */
    public static final Integer CREDIT_RECHARGE = 21;

    private TransactionType() {
    }
}
