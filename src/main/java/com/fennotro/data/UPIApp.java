package com.fennotro.data;

import java.io.Serializable;

/**
 * A UPI app offered for adding money, together with the company account it pays into (UPI id,
 * bank id, bank name and account holder). SelectUPIApp returns the chosen one as an intent extra.
 */
public class UPIApp implements Serializable {
    public String id;
    public String appName;
    public String appLogo;
    public String appPackageName;
    public String upiId;
    public String bankId;
    public String bankName;
    public String acHolderName;

    public UPIApp(String id, String appName, String appLogo, String appPackageName, String upiId, String bankId, String bankName, String acHolderName) {
        this.id = id;
        this.appName = appName;
        this.appLogo = appLogo;
        this.appPackageName = appPackageName;
        this.upiId = upiId;
        this.bankId = bankId;
        this.bankName = bankName;
        this.acHolderName = acHolderName;
    }

    public String getId() {
        return id;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppLogo() {
        return appLogo;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public String getUpiId() {
        return upiId;
    }

    public String getBankId() {
        return bankId;
    }

    public String getBankName() {
        return bankName;
    }

    public String getAcHolderName() {
        return acHolderName;
    }
}
