package com.fennotro.data;

import java.io.Serializable;

/**
 * One channel package offered for a DTH set-top box: its name, description, price and the key the
 * backend knows it by. Package lists travel between screens as Serializable extras.
 */
public class DTHBoxPackage implements Serializable {
    public String name;
    public String description;
    public String amount;
    public String key;

    public DTHBoxPackage(String name, String description, String amount, String key) {
        this.name = name;
        this.description = description;
        this.amount = amount;
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getAmount() {
        return amount;
    }

    public String getKey() {
        return key;
    }
}
