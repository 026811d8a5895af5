/*
 * Stores a product's fixed strings, a wishlist flag and its list of variants. Only the wishlist
 * flag and the variant list have setters, so only those two can be replaced through the accessors
 * after construction.
 */
package com.fennotro.ecommerce.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A shop product with its variants (details_list). Serializable, because product lists travel
 * between screens as intent extras.
 */
public class Product implements Serializable {

    public String product_id, product_name, description, brand_id, brand_name, image, average_rating;
    /**
     * A Boolean object, so it may be null; unboxing a null value throws a NullPointerException.
     */
    public Boolean in_wishlist;
    /**
     * The list is stored as passed, not copied. Changes made through getDetails_list or through
     * the caller's own reference show up here.
     */
    public ArrayList<ProductDetails> details_list;

    public Product(String product_id, String product_name, String description, String brand_id, String brand_name, String image, String average_rating, Boolean in_wishlist, ArrayList<ProductDetails> details_list) {
        this.product_id = product_id;
        this.product_name = product_name;
        this.description = description;
        this.brand_id = brand_id;
        this.brand_name = brand_name;
        this.image = image;
        this.average_rating = average_rating;
        this.in_wishlist = in_wishlist;
        this.details_list = details_list;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getDescription() {
        return description;
    }

    public String getBrand_id() {
        return brand_id;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public String getImage() {
        return image;
    }

    public String getAverage_rating() {
        return average_rating;
    }

    public Boolean getInWishlist() {
        return in_wishlist;
    }

    public void setInWishlist(Boolean in_wishlist) {
        this.in_wishlist = in_wishlist;
    }

    public ArrayList<ProductDetails> getDetails_list() {
        return details_list;
    }

    public void setDetails_list(ArrayList<ProductDetails> details_list) {
        this.details_list = details_list;
    }
}
