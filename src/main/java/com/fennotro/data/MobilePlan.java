package com.fennotro.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One plan category (one tab of the plan pager). A grouped category (jio true) keeps its plans in
 * headingList; a plain one keeps them in detailsList.
 */
public class MobilePlan implements Serializable {

    public String category;
    public ArrayList<MobilePlanDetails> detailsList;
    public boolean jio;
    public ArrayList<MobilePlanHeading> headingList;

    public MobilePlan(String category, ArrayList<MobilePlanDetails> detailsList, boolean jio, ArrayList<MobilePlanHeading> headingList) {
        this.category = category;
        this.detailsList = detailsList;
        this.jio = jio;
        this.headingList = headingList;
    }

    public String getCategory() {
        return category;
    }

    public ArrayList<MobilePlanDetails> getDetailsList() {
        return detailsList;
    }

    public boolean getJio() {
        return jio;
    }

    public ArrayList<MobilePlanHeading> getHeadingList() {
        return headingList;
    }
}
