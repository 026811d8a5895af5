/*
 * Holds one settlement account's seven text values, set once by the constructor and read back by
 * plain getters.
 */
package com.fennotro.data;

import java.io.Serializable;

/**
 * A bank account that AEPS wallet money can be settled to, as the beneficiary list returns it. Passed between screens as an Intent extra.
 */
public class AEPSBeneficiary implements Serializable {

    /**
     * The fields are public and not final, so any holder can overwrite them after construction;
     * all are Strings, keeping the object serializable.
     */
    public String beneficiary_id;
    public String beneficiary_name;
    public String account_number;
    public String ifsc_code;
    public String bank_name;
    public String bank_id;
    public String status;

    /**
     * Stored as given, with no null or format check; all seven parameters are Strings, so passing
     * them in the wrong order still compiles.
     */
    public AEPSBeneficiary(String beneficiary_id, String beneficiary_name, String account_number, String ifsc_code, String bank_name, String bank_id, String status) {
        this.beneficiary_id = beneficiary_id;
        this.beneficiary_name = beneficiary_name;
        this.account_number = account_number;
        this.ifsc_code = ifsc_code;
        this.bank_name = bank_name;
        this.bank_id = bank_id;
        this.status = status;
    }

    public String getBeneficiary_id() {
        return beneficiary_id;
    }

    public String getBeneficiary_name() {
        return beneficiary_name;
    }

    public String getAccount_number() {
        return account_number;
    }

    public String getIfsc_code() {
        return ifsc_code;
    }

    public String getBank_name() {
        return bank_name;
    }

    public String getBank_id() {
        return bank_id;
    }

    public String getStatus() {
        return status;
    }
}
