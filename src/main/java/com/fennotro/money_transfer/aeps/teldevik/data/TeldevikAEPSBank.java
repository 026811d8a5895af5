package com.fennotro.money_transfer.aeps.teldevik.data;

import java.io.Serializable;

/**
 * A bank the Teldevik AEPS service works with, as listed by its bank list (BANKID, BANKNAME).
 * Serializable so the list and the picked bank can travel in intents to and from
 * TeldevikSelectBank.
 */
public class TeldevikAEPSBank implements Serializable {

    public String bankId;
    public String bankName;

    public TeldevikAEPSBank(String bankId, String bankName) {
        this.bankId = bankId;
        this.bankName = bankName;
    }

    public String getBankId() {
        return bankId;
    }

    public String getBankName() {
        return bankName;
    }
}
