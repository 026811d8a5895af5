package com.fennotro.data;

import java.io.Serializable;

/**
 * One of a distributor's commission packages, as the package list gives it: its id, its name and
 * the member type it is for ("6" customer, "5" retailer, "4" distributor). Serializable so the
 * package screens can receive it as an Intent extra.
 */
public class Package implements Serializable {
    public String package_id;
    public String package_name;
    public String customer_type;

    public Package(String package_id, String package_name, String customer_type) {
        this.package_id = package_id;
        this.package_name = package_name;
        this.customer_type = customer_type;
    }

    public String getPackage_id() {
        return package_id;
    }

    public String getPackage_name() {
        return package_name;
    }

    public String getCustomer_type() {
        return customer_type;
    }
}
