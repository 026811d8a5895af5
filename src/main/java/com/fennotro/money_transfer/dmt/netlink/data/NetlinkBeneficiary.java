/*
 * Keeps one beneficiary as seven strings set once by the constructor and read back through
 * getters, with nothing parsed or checked. Being Serializable, a whole beneficiary can move
 * between screens as an intent extra.
 */
package com.fennotro.money_transfer.dmt.netlink.data;

import java.io.Serializable;

/**
 * A beneficiary of a Netlink DMT sender.
 */
public class NetlinkBeneficiary implements Serializable {

    public String name;
    public String mobile;
    public String bank_name;
    public String account_no;
    public String ifsc;
    public String beneficiary_id;
    public String sender_id;

    /**
     * Name and mobile come first and the two ids last, unlike the other beneficiary classes shown,
     * which put the id first. All seven are Strings, so a misordered call still compiles.
     */
    public NetlinkBeneficiary(String name, String mobile, String bank_name, String account_no, String ifsc, String beneficiary_id, String sender_id) {
        this.name = name;
        this.mobile = mobile;
        this.bank_name = bank_name;
        this.account_no = account_no;
        this.ifsc = ifsc;
        this.beneficiary_id = beneficiary_id;
        this.sender_id = sender_id;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getBank_name() {
        return bank_name;
    }

    public String getAccount_no() {
        return account_no;
    }

    public String getIfsc() {
        return ifsc;
    }

    public String getBeneficiary_id() {
        return beneficiary_id;
    }

    public String getSender_id() {
        return sender_id;
    }
}
