package com.fennotro.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A titled group of plans inside a category (used for the grouped, Jio-style plan lists).
 */
public class MobilePlanHeading implements Serializable {

    public String heading;
    public ArrayList<MobilePlanDetails> detailsList;

    public MobilePlanHeading(String heading, ArrayList<MobilePlanDetails> detailsList) {
        this.heading = heading;
        this.detailsList = detailsList;
    }

    public String getHeading() {
        return heading;
    }

    public ArrayList<MobilePlanDetails> getDetailsList() {
        return detailsList;
    }
}
