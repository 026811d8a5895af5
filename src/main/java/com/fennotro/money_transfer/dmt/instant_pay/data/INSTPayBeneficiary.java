/*
 * Carries one beneficiary as seven strings set by the constructor and read back by getters, with
 * no parsing or checks. Being Serializable, it can be handed between screens whole as an intent
 * extra.
 */
package com.fennotro.money_transfer.dmt.instant_pay.data;

import java.io.Serializable;

/**
 * A beneficiary of the Instant Pay remitter; status is the provider's beneficiary status.
 */
public class INSTPayBeneficiary implements Serializable {

    public String beneficiary_id;
    public String bene_name;
    public String bene_mobile;
    public String account;
    public String bank;
    public String status;
    public String ifsc;

    /**
     * The order is id, name, mobile, account, bank, status, IFSC. IFSC comes last, after status,
     * so it is easy to misplace among seven Strings.
     */
    public INSTPayBeneficiary(String beneficiary_id, String bene_name, String bene_mobile, String account, String bank, String status, String ifsc) {
        this.beneficiary_id = beneficiary_id;
        this.bene_name = bene_name;
        this.bene_mobile = bene_mobile;
        this.account = account;
        this.bank = bank;
        this.status = status;
        this.ifsc = ifsc;
    }

    public String getBeneficiary_id() {
        return beneficiary_id;
    }

    public String getBene_name() {
        return bene_name;
    }

    public String getBene_mobile() {
        return bene_mobile;
    }

    public String getAccount() {
        return account;
    }

    public String getBank() {
        return bank;
    }

    public String getStatus() {
        return status;
    }

    public String getIfsc() {
        return ifsc;
    }
}
