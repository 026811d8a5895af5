package com.fennotro.data;

import java.io.Serializable;

/**
 * One plan of a plan category: its description, price and validity text. Lists of these go into
 * fragment arguments as a Serializable.
 */
public class MobilePlanDetails implements Serializable {

    public String description, rechargeAmount, validity;

    public MobilePlanDetails(String description, String rechargeAmount, String validity) {
        this.description = description;
        this.rechargeAmount = rechargeAmount;
        this.validity = validity;
    }

    public String getDescription() {
        return description;
    }

    public String getRechargeAmount() {
        return rechargeAmount;
    }

    public String getValidity() {
        return validity;
    }
}
