package com.fennotro.ecommerce.data;

import java.io.Serializable;

/**
 * A shop category. The id "0" marks an empty placeholder cell of the home grid.
 */
public class Category implements Serializable {

    public String categoryID, categoryName, categoryImage;

    public Category(String categoryID, String categoryName, String categoryImage) {
        this.categoryID = categoryID;
        this.categoryName = categoryName;
        this.categoryImage = categoryImage;
    }

    public String getCategoryID() {
        return categoryID;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCategoryImage() {
        return categoryImage;
    }
}
