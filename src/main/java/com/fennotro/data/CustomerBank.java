/*
 * Keeps one saved bank account as nine public string fields that the constructor fills and plain
 * getters read back. Nothing is parsed or checked, so an empty or null value passes through
 * unchanged.
 */
package com.fennotro.data;

import java.io.Serializable;

/**
 * One of the customer's saved bank accounts, as the bank list reply gives it. Serializable so the
 * edit screen can receive it as an Intent extra.
 */
public class CustomerBank implements Serializable {
    public String id;
    public String ac_holder_name;
    public String bank_id;
    public String bank_name;
    public String ac_type;
    public String ac_number;
    /**
     * ifsc is kept as text exactly as given, with no format or case check applied here.
     */
    public String ifsc;
    public String branch;
    public String mobile_number;

    /**
     * All nine arguments are strings taken by position in field order, so swapping two of them,
     * such as bank_id and bank_name or ac_number and ifsc, compiles and is stored without
     * complaint.
     */
    public CustomerBank(String id, String ac_holder_name, String bank_id, String bank_name, String ac_type, String ac_number, String ifsc, String branch, String mobile_number) {
        this.id = id;
        this.ac_holder_name = ac_holder_name;
        this.bank_id = bank_id;
        this.bank_name = bank_name;
        this.ac_type = ac_type;
        this.ac_number = ac_number;
        this.ifsc = ifsc;
        this.branch = branch;
        this.mobile_number = mobile_number;
    }

    public String getId() {
        return id;
    }

    public String getAc_holder_name() {
        return ac_holder_name;
    }

    public String getBank_id() {
        return bank_id;
    }

    public String getBank_name() {
        return bank_name;
    }

    public String getAc_type() {
        return ac_type;
    }

    public String getAc_number() {
        return ac_number;
    }

    public String getIfsc() {
        return ifsc;
    }

    public String getBranch() {
        return branch;
    }

    public String getMobile_number() {
        return mobile_number;
    }
}
