/*
 * Holds one beneficiary as seven strings fixed by the constructor and read through getters.
 * Nothing is parsed, so verified stays text that a caller compares as a string. Serializable lets
 * a whole beneficiary be passed as an intent extra.
 */
package com.fennotro.money_transfer.dmt.teldevik.data;

import java.io.Serializable;

/**
 * A beneficiary of the second DMT provider's remitter; verified is "1" once the account has been verified.
 */
public class TeldevikBeneficiary implements Serializable {

    public String bene_id;
    public String bankid;
    public String bankname;
    public String name;
    public String accno;
    public String ifsc;
    public String verified;

    /**
     * bankid comes before bankname and accno before ifsc. All are Strings, so the compiler does
     * not catch a swap.
     */
    public TeldevikBeneficiary(String bene_id, String bankid, String bankname, String name, String accno, String ifsc, String verified) {
        this.bene_id = bene_id;
        this.bankid = bankid;
        this.bankname = bankname;
        this.name = name;
        this.accno = accno;
        this.ifsc = ifsc;
        this.verified = verified;
    }

    public String getBene_id() {
        return bene_id;
    }

    public String getBankid() {
        return bankid;
    }

    public String getBankname() {
        return bankname;
    }

    public String getName() {
        return name;
    }

    public String getAccno() {
        return accno;
    }

    public String getIfsc() {
        return ifsc;
    }

    public String getVerified() {
        return verified;
    }
}
