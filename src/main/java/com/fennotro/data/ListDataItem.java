package com.fennotro.data;

import java.io.Serializable;

/**
 * One recharge plan row of a simple plan list: the amount and its description. It is passed to
 * PlansActivity inside the "Plans" intent extra, so it is Serializable.
 */
public class ListDataItem implements Serializable {

    public int id;
    public String rechargeAmount, description;

    public ListDataItem(int id, String rechargeAmount, String description) {
        this.id = id;
        this.rechargeAmount = rechargeAmount;
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public String getRechargeAmount() {
        return rechargeAmount;
    }

    public String getDescription() {
        return description;
    }
}
