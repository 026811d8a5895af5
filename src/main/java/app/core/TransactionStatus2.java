/*
 * Holds the transaction status codes, which TransactionListAdapter matches through their toString
 * text.
 */
package app.core;

public final class TransactionStatus2 {
    public static final Integer SUCCESS = 1, PENDING = 3, FAILED = 2, REFUND = 4, REQUEST = 5;
}
