/*
 * Stores one ledger entry with its money values as BigDecimal and the rest as text. The
 * six-argument constructor forwards to the seven-argument one, so entries built without a recharge
 * number still go through the single place that assigns the fields.
 */
package com.fennotro.data;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One wallet ledger entry: date, credit, debit, balance after it, the remark, the transaction type
 * and, for recharges, the recharged number (null when there is none).
 */
public class Wallet implements Serializable {
    public String transactionDate;
    /**
     * BigDecimal keeps amounts exact, but its equals also compares scale, so 10.1 and 10.10 are
     * unequal there while compareTo returns 0 for them.
     */
    public BigDecimal creditAmount;
    public BigDecimal debitAmount;
    /**
     * balance is stored as passed and is never recomputed from credit and debit here.
     */
    public BigDecimal balance;
    public String customerRemark;
    public String transactionType;
    public String rechargeNumber;

    public Wallet(String transactionDate, BigDecimal creditAmount, BigDecimal debitAmount, BigDecimal balance, String customerRemark, String transactionType) {
        // The null passed here is what getRechargeNumber later returns, so readers must test for
        // null rather than for empty text.
        this(transactionDate, creditAmount, debitAmount, balance, customerRemark, transactionType, null);
    }

    public Wallet(String transactionDate, BigDecimal creditAmount, BigDecimal debitAmount, BigDecimal balance, String customerRemark, String transactionType, String rechargeNumber) {
        this.transactionDate = transactionDate;
        this.creditAmount = creditAmount;
        this.debitAmount = debitAmount;
        this.balance = balance;
        this.customerRemark = customerRemark;
        this.transactionType = transactionType;
        this.rechargeNumber = rechargeNumber;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public BigDecimal getCreditAmount() {
        return creditAmount;
    }

    public BigDecimal getDebitAmount() {
        return debitAmount;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public String getCustomerRemark() {
        return customerRemark;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public String getRechargeNumber() {
        return rechargeNumber;
    }
}
