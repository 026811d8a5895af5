/*
 * Named integer codes for transaction type: credit is 1 and debit is 2.
 */
package app.core;

public final class TransactionTypeCodes {
    public static final Integer CREDIT = 1;
    public static final Integer DEBIT = 2;
}
