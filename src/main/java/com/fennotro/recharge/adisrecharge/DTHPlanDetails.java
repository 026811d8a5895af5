package com.fennotro.recharge.adisrecharge;

import java.io.Serializable;

/**
 * One DTH package as the Adis plans list gives it: id, name, language, description and its price
 * for one, three, six and twelve months ("" or "0" when not sold for that period).
 */
public class DTHPlanDetails implements Serializable {

    public String packageid, packagename, package_language, description, amount, amount_3, amount_6, amount_12;

    public DTHPlanDetails(String packageid, String packagename, String package_language, String description, String amount, String amount_3, String amount_6, String amount_12) {
        this.packageid = packageid;
        this.packagename = packagename;
        this.package_language = package_language;
        this.description = description;
        this.amount = amount;
        this.amount_3 = amount_3;
        this.amount_6 = amount_6;
        this.amount_12 = amount_12;
    }

    public String getPackageid() {
        return packageid;
    }

    public String getPackagename() {
        return packagename;
    }

    public String getPackage_language() {
        return package_language;
    }

    public String getDescription() {
        return description;
    }

    public String getAmount() {
        return amount;
    }

    public String getAmount_3() {
        return amount_3;
    }

    public String getAmount_6() {
        return amount_6;
    }

    public String getAmount_12() {
        return amount_12;
    }
}
