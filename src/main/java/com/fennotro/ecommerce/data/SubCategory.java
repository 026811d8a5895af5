/*
 * Five strings set once and read by getters, holding the sub-category and its parent category's id
 * and name. CategoriesActivity builds one with id "-1" to stand for a whole category.
 */
package com.fennotro.ecommerce.data;

import java.io.Serializable;

/**
 * A sub-category and the category it belongs to.
 */
public class SubCategory implements Serializable {

    /**
     * The constructor takes all five values as Strings in this order, so swapping the two ids or
     * the two names compiles but mislabels the tile.
     */
    public String subCategoryID, subCategoryName, subCategoryImage, categoryID, categoryName;

    public SubCategory(String subCategoryID, String subCategoryName, String subCategoryImage, String categoryID, String categoryName) {
        this.subCategoryID = subCategoryID;
        this.subCategoryName = subCategoryName;
        this.subCategoryImage = subCategoryImage;
        this.categoryID = categoryID;
        this.categoryName = categoryName;
    }

    public String getSubCategoryID() {
        return subCategoryID;
    }

    public String getSubCategoryName() {
        return subCategoryName;
    }

    public String getSubCategoryImage() {
        return subCategoryImage;
    }

    public String getCategoryID() {
        return categoryID;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
