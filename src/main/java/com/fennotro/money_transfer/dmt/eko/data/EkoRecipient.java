/*
 * Holds one recipient's details as strings set once by the constructor and read back through
 * getters, with no parsing or checks. Implementing Serializable lets a whole recipient be passed
 * between screens as an intent extra.
 */
package com.fennotro.money_transfer.dmt.eko.data;

import java.io.Serializable;

/**
 * A recipient (beneficiary account) of an Eko DMT customer.
 */
public class EkoRecipient implements Serializable {

    public String recipient_id;
    public String bank;
    public String recipient_mobile;
    public String recipient_name;
    public String ifsc;
    public String account;

    /**
     * Parameter order matters and is easy to mix up, since all six are Strings: id, bank, mobile,
     * name, IFSC, account.
     */
    public EkoRecipient(String recipient_id, String bank, String recipient_mobile, String recipient_name, String ifsc, String account) {
        this.recipient_id = recipient_id;
        this.bank = bank;
        this.recipient_mobile = recipient_mobile;
        this.recipient_name = recipient_name;
        this.ifsc = ifsc;
        this.account = account;
    }

    public String getRecipient_id() {
        return recipient_id;
    }

    public String getBank() {
        return bank;
    }

    public String getRecipient_mobile() {
        return recipient_mobile;
    }

    public String getRecipient_name() {
        return recipient_name;
    }

    public String getIfsc() {
        return ifsc;
    }

    public String getAccount() {
        return account;
    }
}
