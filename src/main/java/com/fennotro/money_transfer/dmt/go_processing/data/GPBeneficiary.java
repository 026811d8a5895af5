/*
 * Stores one beneficiary as fourteen string fields, filled once by the constructor and exposed
 * through matching getters. Nothing here parses, checks or converts them. The flags, is_active,
 * is_verified and the four *_available fields, stay as text, so a caller has to compare them as
 * strings rather than read booleans. Serializable lets a whole beneficiary travel as an intent
 * extra.
 */
package com.fennotro.money_transfer.dmt.go_processing.data;

import java.io.Serializable;

/**
 * A beneficiary of a Go Processing DMT sender. The *_available flags are "1" when that action is offered.
 */
public class GPBeneficiary implements Serializable {

    public String beneficiary_id;
    public String beneficiary_name;
    public String beneficiary_type;
    public String beneficiary_account_no;
    public String beneficiary_bank_name;
    public String beneficiary_bank_code;
    public String beneficiary_ifsc_code;
    /**
     * is_active and is_verified are plain text; this class gives their values no meaning of its
     * own.
     */
    public String is_active;
    public String is_verified;
    /**
     * verified_on keeps whatever text it was given; no date parsing happens here.
     */
    public String verified_on;
    public String verification_available;
    public String delete_available;
    /**
     * disabled_available and enable_available are separate fields, each set independently by the
     * constructor; nothing ties one to the other.
     */
    public String disabled_available;
    public String enable_available;

    /**
     * All fourteen parameters are Strings taken in field order, so a swap compiles and goes
     * unnoticed. Match the order of the fields above.
     */
    public GPBeneficiary(String beneficiary_id, String beneficiary_name, String beneficiary_type, String beneficiary_account_no, String beneficiary_bank_name, String beneficiary_bank_code, String beneficiary_ifsc_code, String is_active, String is_verified, String verified_on, String verification_available, String delete_available, String disabled_available, String enable_available) {
        this.beneficiary_id = beneficiary_id;
        this.beneficiary_name = beneficiary_name;
        this.beneficiary_type = beneficiary_type;
        this.beneficiary_account_no = beneficiary_account_no;
        this.beneficiary_bank_name = beneficiary_bank_name;
        this.beneficiary_bank_code = beneficiary_bank_code;
        this.beneficiary_ifsc_code = beneficiary_ifsc_code;
        this.is_active = is_active;
        this.is_verified = is_verified;
        this.verified_on = verified_on;
        this.verification_available = verification_available;
        this.delete_available = delete_available;
        this.disabled_available = disabled_available;
        this.enable_available = enable_available;
    }

    public String getBeneficiary_id() {
        return beneficiary_id;
    }

    public String getBeneficiary_name() {
        return beneficiary_name;
    }

    public String getBeneficiary_type() {
        return beneficiary_type;
    }

    public String getBeneficiary_account_no() {
        return beneficiary_account_no;
    }

    public String getBeneficiary_bank_name() {
        return beneficiary_bank_name;
    }

    public String getBeneficiary_bank_code() {
        return beneficiary_bank_code;
    }

    public String getBeneficiary_ifsc_code() {
        return beneficiary_ifsc_code;
    }

    public String getIs_active() {
        return is_active;
    }

    public String getIs_verified() {
        return is_verified;
    }

    public String getVerified_on() {
        return verified_on;
    }

    public String getVerification_available() {
        return verification_available;
    }

    public String getDelete_available() {
        return delete_available;
    }

    public String getDisabled_available() {
        return disabled_available;
    }

    public String getEnable_available() {
        return enable_available;
    }
}
