/*
 * Gives the wallet ledger's transaction type codes as Integer constants, built in three layers: a
 * row of CODE_n fields that each hold n, then named types that point at those fields, then aliases
 * that point at the names. Nothing is computed, so every name resolves to one of the numbered
 * fields, and two names with the same number hold the same Integer object. The values 1 to 41 lie
 * inside the range that autoboxing caches, so equal boxed codes from Integer.valueOf are identical
 * objects, though comparing with equals or after unboxing does not depend on that.
 */
package app.core;

public final class CodeValue {
    /**
     * CODE_33 is absent from this row, so the numbered fields run 1 to 32 and then 34 to 41, forty
     * fields in all.
     */
    public static final Integer CODE_1 = 1, CODE_2 = 2, CODE_3 = 3, CODE_4 = 4, CODE_5 = 5, CODE_6 = 6, CODE_7 = 7, CODE_8 = 8, CODE_9 = 9, CODE_10 = 10, CODE_11 = 11, CODE_12 = 12, CODE_13 = 13, CODE_14 = 14, CODE_15 = 15, CODE_16 = 16, CODE_17 = 17, CODE_18 = 18, CODE_19 = 19, CODE_20 = 20, CODE_21 = 21, CODE_22 = 22, CODE_23 = 23, CODE_24 = 24, CODE_25 = 25, CODE_26 = 26, CODE_27 = 27, CODE_28 = 28, CODE_29 = 29, CODE_30 = 30, CODE_31 = 31, CODE_32 = 32, CODE_34 = 34, CODE_35 = 35, CODE_36 = 36, CODE_37 = 37, CODE_38 = 38, CODE_39 = 39, CODE_40 = 40, CODE_41 = 41;


    /**
     * The wallet ledger's transaction types, by name: the transaction_type codes above in their
     * order (RECHARGE is 1, COMMISSION 2, ..., DMT_SURCHARGE_REFUND 41; 33 is not used).
     */
    public static final Integer RECHARGE = CODE_1;
    public static final Integer COMMISSION = CODE_2;
    public static final Integer FUND_REQUEST = CODE_3;
    public static final Integer FUND_TRANSFER = CODE_4;
    public static final Integer MANUAL = CODE_5;
    public static final Integer SURCHARGE = CODE_6;
    public static final Integer REFUND = CODE_7;
    public static final Integer CASHBACK = CODE_8;
    public static final Integer REFUND_COMMISSION = CODE_9;
    public static final Integer REFUND_SURCHARGE = CODE_10;
    public static final Integer DMT = CODE_11;
    public static final Integer DMT_COMMISSION = CODE_12;
    public static final Integer DMT_ACTIVATION = CODE_13;
    public static final Integer DMT_REFUND = CODE_14;
    public static final Integer DMT_REFUND_COMMISSION = CODE_15;
    public static final Integer ACCOUNT_ACTIVATION = CODE_16;
    public static final Integer BALANCE_CHECK = CODE_17;
    public static final Integer AEPS_COMMISSION = CODE_18;
    public static final Integer AEPS_SURCHARGE = CODE_19;
    public static final Integer CASH_WITHDRAWAL = CODE_20;
    public static final Integer MINI_STATEMENT = CODE_21;
    public static final Integer SETTLEMENT = CODE_22;
    public static final Integer AEPS_CREDIT = CODE_23;
    public static final Integer ONLINE_PAYMENT = CODE_24;
    public static final Integer SHOPPING_PAYMENT = CODE_25;
    public static final Integer INTERNAL_PAYMENT_TRANSFER = CODE_26;
    public static final Integer INTERNAL_PAYMENT_TRANSFER_CHARGES = CODE_27;
    public static final Integer DMT_SURCHARGE = CODE_28;
    public static final Integer PAN_APPLICATION = CODE_29;
    public static final Integer REFUND_RECHARGE_PAYMENT = CODE_30;
    public static final Integer FORM_CHARGES = CODE_31;
    public static final Integer FORM_CHARGES_REFUND = CODE_32;
    /**
     * As the thirty-third name, PAYMENT_GATEWAY_CHARGES takes 34 because CODE_33 is absent, so
     * from here each name's code is one more than its place in the list; for example,
     * DMT_SURCHARGE_REFUND is the fortieth name and holds 41.
     */
    public static final Integer PAYMENT_GATEWAY_CHARGES = CODE_34;
    public static final Integer MATM_TRANSACTION = CODE_35;
    public static final Integer MATM_COMMISSION = CODE_36;
    public static final Integer MATM_SURCHARGE = CODE_37;
    public static final Integer CANCELLATION_CHARGES = CODE_38;
    public static final Integer REFER_INCOME = CODE_39;
    public static final Integer SHOPPING_PAYMENT_REFUND = CODE_40;
    public static final Integer DMT_SURCHARGE_REFUND = CODE_41;

    /**
     * Other names the wallet ledger list uses for some of the types above.
     */
    public static final Integer REFUND_DMT_COMMISSION = DMT_REFUND_COMMISSION;
    /**
     * Like REFUND_DMT_COMMISSION above (15), each alias holds its target's reference:
     * MONEY_TRANSACTION_COMMISSION is AEPS_COMMISSION (18) and MONEY_TRANSACTION is
     * CASH_WITHDRAWAL (20), so a code read back from the ledger cannot show which of the two names
     * was used.
     */
    public static final Integer MONEY_TRANSACTION_COMMISSION = AEPS_COMMISSION;
    public static final Integer MONEY_TRANSACTION_SURCHARGE = AEPS_SURCHARGE;
    public static final Integer MONEY_TRANSACTION = CASH_WITHDRAWAL;
    public static final Integer MONEY_TRANSACTION_STATEMENT = MINI_STATEMENT;
    public static final Integer BANK_SETTLEMENT_DEBIT = SETTLEMENT;
}
