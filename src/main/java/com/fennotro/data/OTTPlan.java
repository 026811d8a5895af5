package com.fennotro.data;

import java.io.Serializable;

/**
 * One subscription plan of an OTT operator: its ID, code, duration (as text and in days) and
 * price. A chosen plan is returned to the calling screen as a Serializable extra.
 */
public class OTTPlan implements Serializable {
    public String plan_id;
    public String planCode;
    public String duration;
    public String duration_in_days;
    public String amount;

    public OTTPlan(String plan_id, String planCode, String duration, String duration_in_days, String amount) {
        this.plan_id = plan_id;
        this.planCode = planCode;
        this.duration = duration;
        this.duration_in_days = duration_in_days;
        this.amount = amount;
    }

    public String getPlan_id() {
        return plan_id;
    }

    public String getPlanCode() {
        return planCode;
    }

    public String getDuration() {
        return duration;
    }

    public String getDuration_in_days() {
        return duration_in_days;
    }

    public String getAmount() {
        return amount;
    }
}
