/*
 * Three strings set in the constructor and read back by getters; Serializable, so a brand can be
 * stored in intent extras.
 */
package com.fennotro.ecommerce.data;

import java.io.Serializable;

/**
 * A product brand.
 */
public class Brand implements Serializable {

    public String brandID, brandName, brandImage;

    public Brand(String brandID, String brandName, String brandImage) {
        this.brandID = brandID;
        this.brandName = brandName;
        this.brandImage = brandImage;
    }

    public String getBrandID() {
        return brandID;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getBrandImage() {
        return brandImage;
    }
}
