/*
 * Holds one settlement account as plain string fields set once by the constructor and read back
 * through getters. Nothing here parses or checks them, so every flag keeps whatever text the
 * caller passed. Being Serializable, a whole account can be put in an Intent or Bundle as one
 * extra.
 */
package com.fennotro.money_transfer.aeps.teldevik.data;

import java.io.Serializable;

/**
 * An account that the second AEPS provider settles to; status "1" means the account may receive a settlement.
 */
public class TeldevikAEPSBeneficiary implements Serializable {

    public String bene_id;
    public String bankname;
    public String account;
    public String ifsc;
    public String name;
    public String account_type;
    public String verified;
    public String status;
    public String merchantcode;

    /**
     * All nine values are stored in the order given, with no null or empty checks. They are all
     * Strings, so a swapped pair still compiles and goes unnoticed.
     */
    public TeldevikAEPSBeneficiary(String bene_id, String bankname, String account, String ifsc, String name, String account_type, String verified, String status, String merchantcode) {
        this.bene_id = bene_id;
        this.bankname = bankname;
        this.account = account;
        this.ifsc = ifsc;
        this.name = name;
        this.account_type = account_type;
        this.verified = verified;
        this.status = status;
        this.merchantcode = merchantcode;
    }

    public String getBene_id() {
        return bene_id;
    }

    public String getBankname() {
        return bankname;
    }

    public String getAccount() {
        return account;
    }

    public String getIfsc() {
        return ifsc;
    }

    public String getName() {
        return name;
    }

    public String getAccount_type() {
        return account_type;
    }

    public String getVerified() {
        return verified;
    }

    public String getStatus() {
        return status;
    }

    public String getMerchantcode() {
        return merchantcode;
    }
}
