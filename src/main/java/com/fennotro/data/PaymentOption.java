package com.fennotro.data;

import java.io.Serializable;

/**
 * One way of adding money to the wallet (a UPI route, a gateway's net banking, a bank transfer...):
 * its mode id, title, icon, note, the gateway api id it goes through and its amount limits. It is
 * passed between the add-money screens as an intent extra.
 */
public class PaymentOption implements Serializable {
    public int id;
    public String title;
    public int icon;
    public String message;
    public String api_id;
    public String min_amt;
    public String max_amt;

    public PaymentOption(int id, String title, int icon, String message, String api_id, String min_amt, String max_amt) {
        this.id = id;
        this.title = title;
        this.icon = icon;
        this.message = message;
        this.api_id = api_id;
        this.min_amt = min_amt;
        this.max_amt = max_amt;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public String getMessage() {
        return message;
    }

    public String getApi_id() {
        return api_id;
    }

    public String getMin_amt() {
        return min_amt;
    }

    public String getMax_amt() {
        return max_amt;
    }
}
