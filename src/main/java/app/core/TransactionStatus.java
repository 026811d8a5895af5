package app.core;

/**
 * Status codes the backend sends for transactions and requests, compared by their string forms.
 * SUCCESS to REQUEST are the recharge statuses (the same values as TransactionStatus2); APPROVED,
 * REJECTED and PROCESSING are the states of a request that an admin reviews (fund requests,
 * deposits, wrong-recharge complaints).
 */
public final class TransactionStatus {
    public static final Integer SUCCESS = 1, FAILED = 2, PENDING = 3, REFUND = 4, REQUEST = 5;
    public static final Integer APPROVED = 6, REJECTED = 7, PROCESSING = 8;
}
