package com.fennotro.recharge.adisrecharge;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The channels of a DTH package in one category (News, Sports...), shown as one tab.
 */
public class DTHChannel implements Serializable {

    public String category;
    public ArrayList<DTHChannelDetails> detailsList;

    public DTHChannel(String category, ArrayList<DTHChannelDetails> detailsList) {
        this.category = category;
        this.detailsList = detailsList;
    }

    public String getCategory() {
        return category;
    }

    public ArrayList<DTHChannelDetails> getDetailsList() {
        return detailsList;
    }

    public void setDetailsList(ArrayList<DTHChannelDetails> detailsList) {
        this.detailsList = detailsList;
    }
}
