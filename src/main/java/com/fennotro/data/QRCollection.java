package com.fennotro.data;

import java.io.Serializable;

/**
 * One payment received through the retailer's QR code, as the QR collection report lists it.
 * Serializable so the details screen can receive it as an Intent extra.
 */
public class QRCollection implements Serializable {
    public String customerName;
    public String transactionDate;
    /** The UPI transaction id. */
    public String transactionID;
    /** The bank's UTR number. */
    public String upiReferenceNumber;
    public String businessName;
    public String displayID;
    public String amount;

    public QRCollection(String customerName, String transactionDate, String transactionID, String upiReferenceNumber, String businessName, String displayID, String amount) {
        this.customerName = customerName;
        this.transactionDate = transactionDate;
        this.transactionID = transactionID;
        this.upiReferenceNumber = upiReferenceNumber;
        this.businessName = businessName;
        this.displayID = displayID;
        this.amount = amount;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public String getUpiReferenceNumber() {
        return upiReferenceNumber;
    }

    public String getBusinessName() {
        return businessName;
    }

    public String getDisplayID() {
        return displayID;
    }

    public String getAmount() {
        return amount;
    }
}
