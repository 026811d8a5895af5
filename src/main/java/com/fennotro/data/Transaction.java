/*
 * Carries one history entry as fourteen string fields, all public and also readable through
 * getters. Of the two constructors, the shorter forwards to the longer with an empty consumer
 * name, so that field holds "" rather than null on that path. Every other value is stored exactly
 * as passed.
 */
package com.fennotro.data;

import java.io.Serializable;

/**
 * One recharge or bill payment as the transaction history lists it. It travels between screens as
 * the "Transaction" intent extra, so it is Serializable. The amount is already formatted text.
 */
public class Transaction implements Serializable {

    /**
     * Status, amount and the date-time are text like the rest, so sorting or comparing them goes
     * by characters, not by number or time; for example, "9" sorts after "10".
     */
    public String operatorID, operator, number, status, amount, transactionID, transactionDateTime;
    public String operatorReference, circleID, circle, serviceType, error, operatorImage, consumerName;

    /**
     * Builds a transaction without a consumer name (the member history does not send one).
     */
    public Transaction(String operatorID, String operator, String number, String status, String amount, String transactionID, String transactionDateTime, String operatorReference, String circleID, String circle, String serviceType, String error, String operatorImage) {
        // Chaining through this() keeps one place that assigns the fields, so a new field needs
        // adding only to the full constructor and to this forwarding call.
        this(operatorID, operator, number, status, amount, transactionID, transactionDateTime, operatorReference, circleID, circle, serviceType, error, operatorImage, "");
    }

    /**
     * The fourteen arguments are positional strings in field order, so a swapped pair such as
     * circleID and circle compiles and is stored silently.
     */
    public Transaction(String operatorID, String operator, String number, String status, String amount, String transactionID, String transactionDateTime, String operatorReference, String circleID, String circle, String serviceType, String error, String operatorImage, String consumerName) {
        this.operatorID = operatorID;
        this.operator = operator;
        this.number = number;
        this.status = status;
        this.amount = amount;
        this.transactionID = transactionID;
        this.transactionDateTime = transactionDateTime;
        this.operatorReference = operatorReference;
        this.circleID = circleID;
        this.circle = circle;
        this.serviceType = serviceType;
        this.error = error;
        this.operatorImage = operatorImage;
        this.consumerName = consumerName;
    }

    public String getOperatorID() {
        return operatorID;
    }

    public String getOperator() {
        return operator;
    }

    public String getNumber() {
        return number;
    }

    public String getStatus() {
        return status;
    }

    public String getAmount() {
        return amount;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public String getTransactionDateTime() {
        return transactionDateTime;
    }

    public String getOperatorReference() {
        return operatorReference;
    }

    public String getCircleID() {
        return circleID;
    }

    public String getCircle() {
        return circle;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getError() {
        return error;
    }

    public String getOperatorImage() {
        return operatorImage;
    }

    public String getConsumerName() {
        return consumerName;
    }
}
