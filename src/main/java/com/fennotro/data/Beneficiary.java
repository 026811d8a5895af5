/*
 * Holds one DMT beneficiary's six text values, set by the constructor and read back by plain
 * getters with no parsing or checks.
 */
package com.fennotro.data;

import java.io.Serializable;

/**
 * A DMT beneficiary (bank account) of the sender, as the beneficiary list returns it. Passed between screens as an Intent extra.
 */
public class Beneficiary implements Serializable {

    /**
     * Public and not final, so callers may change them directly; being Strings, they keep the
     * object serializable.
     */
    public String beneficiaryCode;
    public String beneficiaryName;
    public String accountNumber;
    public String accountType;
    public String IFSC;
    public String bankname;

    /**
     * Stores each argument as given; all six are Strings, so a swapped account number and IFSC
     * would still compile.
     */
    public Beneficiary(String beneficiaryCode, String beneficiaryName, String accountNumber, String accountType, String IFSC, String bankname) {
        this.beneficiaryCode = beneficiaryCode;
        this.beneficiaryName = beneficiaryName;
        this.accountNumber = accountNumber;
        this.accountType = accountType;
        this.IFSC = IFSC;
        this.bankname = bankname;
    }

    public String getBeneficiaryCode() {
        return beneficiaryCode;
    }

    public String getBeneficiaryName() {
        return beneficiaryName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getIFSC() {
        return IFSC;
    }

    public String getBankname() {
        return bankname;
    }
}
