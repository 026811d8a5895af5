package com.fennotro.recharge.adisrecharge;

import java.io.Serializable;

/**
 * One channel of a DTH package: its name and logo (a file name under the image base URL, or "").
 */
public class DTHChannelDetails implements Serializable {

    public String channelname, logo;

    public DTHChannelDetails(String channelname, String logo) {
        this.channelname = channelname;
        this.logo = logo;
    }

    public String getChannelname() {
        return channelname;
    }

    public String getLogo() {
        return logo;
    }
}
